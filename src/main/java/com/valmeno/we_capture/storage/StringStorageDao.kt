/*
 * Room DAO for StringItem rows: lookups and deletes match on the key column, and an insert
 * replaces any row that clashes on the id or on the unique key index.
 */
package com.valmeno.we_capture.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StringStorageDao {

    @Query("SELECT * FROM StringItem WHERE `key`==:key")
    suspend fun find(key: String): List<StringItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addItem(item: StringItem)

    @Query("DELETE FROM StringItem WHERE `key`==:key")
    suspend fun deleteItem(key: String)

    @Query("DELETE FROM StringItem")
    suspend fun deleteAll()

}
