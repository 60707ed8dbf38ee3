/*
 * Declares the Room database for StringItem rows, stored as string_database, with one lazily built
 * instance shared across the process. Thanks to double-checked locking on the volatile INSTANCE,
 * only the first concurrent callers can contend for the lock; later callers read the field
 * directly.
 */
package com.valmeno.we_capture.storage

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [StringItem::class], version = 1, exportSchema = false)
abstract class StringDatabase : RoomDatabase() {

    abstract fun stringDao(): StringStorageDao

    companion object {
        @Volatile
        private var INSTANCE: StringDatabase? = null

        fun getDatabase(context: Context): StringDatabase {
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
         * Builds from applicationContext so the singleton does not keep a short-lived context
         * alive.
         */
        private fun buildDatabase(context: Context): StringDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                StringDatabase::class.java,
                "string_database"
            ).build()
        }
    }
}
