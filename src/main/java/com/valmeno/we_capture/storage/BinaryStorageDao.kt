/*
 * Room queries for binary_items that find, insert-or-replace, and delete rows by key or all at
 * once.
 */
package com.valmeno.we_capture.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BinaryStorageDao {

    /**
     * Returns at most one row, as a list that is empty when the key is absent.
     */
    @Query("SELECT * FROM binary_items WHERE `key` = :key LIMIT 1")
    fun find(key: String): List<BinaryItem>

    /**
     * A row whose id already exists is overwritten; setItem relies on this.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addItem(item: BinaryItem)

    @Query("DELETE FROM binary_items WHERE `key` = :key")
    suspend fun deleteItem(key: String)

    @Query("DELETE FROM binary_items")
    suspend fun deleteAll()
}
