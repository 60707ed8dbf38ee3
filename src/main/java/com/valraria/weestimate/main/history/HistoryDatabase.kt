/*
 * Provides one shared SQLite helper for the Estimates.db file at version 1, built on the
 * application context so it holds no Activity. Every getInstance call also runs createTable with
 * ifNotExists set to true for the EstimateModel table. The schema is therefore ensured on each
 * access, while onCreate and onUpgrade do nothing.
 */
package com.valraria.weestimate.main.history

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

class HistoryDatabase(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "Estimates.db", null, 1) {
    companion object {
        private var instance: HistoryDatabase? = null

        /**
         * Synchronization means concurrent first calls create only one instance and never run the
         * table check at the same time.
         */
        @Synchronized
        fun getInstance(ctx: Context): HistoryDatabase {
            if (instance == null) {
                instance = HistoryDatabase(ctx.applicationContext)
            }
            // use opens the database for the block and lets Anko's managed helper close it once no
            // other use is still open.
            instance!!.use {
                createTable(
                    "EstimateModel", true,
                    "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                    "json_body" to TEXT,
                    "est_desc" to TEXT,
                    "date" to INTEGER,
                    "is_custom" to INTEGER,
                    "is_unsent" to INTEGER
                )
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
