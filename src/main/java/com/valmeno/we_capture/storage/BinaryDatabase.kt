/*
 * Declares the Room database holding the binary_items table and hands out one instance shared
 * across the process. getDatabase uses double-checked locking on the volatile INSTANCE. The
 * unlocked check skips the lock once the database is built, and the check inside the lock stops
 * two racing threads from both building it.
 */
package com.valmeno.we_capture.storage

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [BinaryItem::class], version = 1, exportSchema = false)
abstract class BinaryDatabase : RoomDatabase() {

    abstract fun binaryDao(): BinaryStorageDao

    companion object {
        @Volatile
        private var INSTANCE: BinaryDatabase? = null

        fun getDatabase(context: Context): BinaryDatabase {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = buildDatabase(context)
                    }
                }
            }

            return INSTANCE!!
        }

        /**
         * applicationContext keeps the long-lived singleton from holding an Activity or other
         * short-lived context.
         */
        private fun buildDatabase(context: Context): BinaryDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                BinaryDatabase::class.java,
                "binary_database"
            ).build()
        }
    }
}
