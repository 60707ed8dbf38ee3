/*
 * Suspend helpers for a string key/value store. Each call gets the DAO from StringDatabase for the
 * given context and runs one or two queries. A read returns the caller's default when the key is
 * missing, and each write stamps the current time.
 */
package com.valmeno.we_capture.storage

import android.content.Context
import java.util.Date

object StringStorageHL {

    suspend fun getItem(key: String, defValue: String, context: Context): String {
        val dao = StringDatabase.getDatabase(context).stringDao()
        val list = dao.find(key)
        // The unique index on key allows at most one row, so list[0] is the only match.
        if (list.isEmpty()) {
            return defValue
        } else {
            return list[0].value
        }
    }

    suspend fun setItem(key: String, value: String, context: Context) {
        val dao = StringDatabase.getDatabase(context).stringDao()
        val item = StringItem(0, key, value, Date().time.toInt())
        val list = dao.find(key)
        // reuse the existing record id so the insert replaces it
        if (list.isNotEmpty())
            item.id = list[0].id
        dao.addItem(item)
    }

    suspend fun deleteItem(key: String, context: Context) {
        val dao = StringDatabase.getDatabase(context).stringDao()
        dao.deleteItem(key)
    }

    suspend fun deleteAll(context: Context) {
        val dao = StringDatabase.getDatabase(context).stringDao()
        dao.deleteAll()
    }


}
