package com.valmeno.we_capture.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * stored key/value record
 * @param id - record index
 * @param key - parameter key
 * @param value - parameter value
 * @param timestamp - timestamp of saving
 */
@Entity(indices = [androidx.room.Index(value = ["key"], unique = true)])
data class StringItem(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "key") val key: String,
    @ColumnInfo(name = "value") val value: String,
    @ColumnInfo(name = "timestamp") val timestamp: Int
)
