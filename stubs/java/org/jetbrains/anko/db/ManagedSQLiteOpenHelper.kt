// A stand-in for Anko SQLite's ManagedSQLiteOpenHelper (org.jetbrains.anko.db), because Anko is
// not served by the package registries; only the members the app calls, over
// android.database.sqlite.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An SQLiteOpenHelper whose database is opened by use {} and closed when the last running use
 * ends, so threads can share one helper.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var openCount = 0
    private var db: SQLiteDatabase? = null

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        openCount++
        if (db?.isOpen != true) db = writableDatabase
        return db!!
    }

    @Synchronized
    private fun closeDatabase() {
        openCount--
        if (openCount == 0) {
            db?.close()
            db = null
        }
    }
}
