/*
 * Room row in binary_items that links a lookup key to a cached file's name, MIME type, encoding
 * and timestamp.
 */
package com.valmeno.we_capture.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "binary_items")
data class BinaryItem(
    @PrimaryKey(autoGenerate = true)
    var id: Int,
    val key: String,
    val mime: String,
    val encoding: String,
    var fileName: String,
    val timestamp: Int
)
