/*
 * Keeps byte blobs on disk under filesDir/web_cache, with their metadata in binary_items, looked
 * up by a string key. setItem writes the bytes to a file, then upserts the row. getItem finds the
 * row and reads its file back, and deleteAll empties both. A new key gets a random file name,
 * while an existing key reuses its name, so an overwrite replaces the same file.
 */
package com.valmeno.we_capture.storage

import android.content.Context

import com.valraria.weestimate.main.helpers.Helpers

import java.io.File
import java.io.IOException
import java.util.Date

object BinaryStorageHL {
    private const val cacheDir = "web_cache"

    /**
     * find and addItem are not suspend functions, so by Room's default rules getItem and setItem
     * must be called off the main thread.
     */
    fun getItem(key: String, context: Context): CacheItem? {
        val db = BinaryDatabase.getDatabase(context = context)

        val binary_items = db.binaryDao().find(key)

        if(binary_items.isEmpty()) {
            return null
        }

        val binaryItem = binary_items[0]
        val filePath = "${context.filesDir}/$cacheDir/${binaryItem.fileName}"

        val file = File(filePath)

        // A row whose file is missing counts as a miss; the row itself is left in place.
        if(!file.exists()) {
            return null
        }

        return CacheItem(
            key = key,
            mime = binaryItem.mime,
            encoding = binaryItem.encoding,
            bytes = file.readBytes()
        )
    }

    @Throws(IOException::class)
    fun setItem(key: String, mime: String, encoding: String, value: ByteArray, context: Context) {

        val db = BinaryDatabase.getDatabase(context = context)

        val binaryItem = BinaryItem(
            0,
            key,
            mime,
            encoding,
            fileName = Helpers.randomString(16),
            timestamp = Date().time.toInt()
        )

        val currentBinary = db.binaryDao().find(key)

        // Overwrite the existing entry and its file for this key
        if(currentBinary.isNotEmpty()) {
            // Reusing the id makes REPLACE overwrite the same row. Otherwise id 0 lets Room
            // generate a new id.
            binaryItem.id = currentBinary[0].id
            binaryItem.fileName = currentBinary[0].fileName
        }

        val dirPath = "${context.filesDir}/$cacheDir"
        val dir = File(dirPath)

        if(!dir.exists()) {
            dir.mkdirs()
        }

        val filePath = "$dir/${binaryItem.fileName}"
        val file = File(filePath)

        // The file is written before the row is saved, so a failed write throws IOException and
        // leaves the table unchanged.
        file.writeBytes(value)

        db.binaryDao().addItem(binaryItem)
    }

    suspend fun deleteAll(context: Context) {
        val db = BinaryDatabase.getDatabase(context = context)

        val dirPath = "${context.filesDir}/$cacheDir"

        val dir = File(dirPath)

        if(!dir.exists()) {
            return
        }

        // listFiles returns null on an I/O error; the method then returns early and the rows are
        // kept as well.
        val files = dir.listFiles() ?: return

        for(file in files) {
            // Subdirectories are skipped, and the results of delete are not checked before the
            // rows are cleared.
            if(file.isDirectory) {
                continue;
            }

            file.delete()
        }

        db.binaryDao().deleteAll()
    }
}
