/*
 * Keeps news items and one saved reading-position record in two separate SQLite databases managed
 * through Anko. Each helper is a lazily created singleton whose getInstance also creates its table
 * if it is missing, and every public function goes through getInstance before touching data. News
 * rows are appended by saveNewsItem and read back by getNews. A NewsParam is inserted or updated
 * depending on its id, and getNewsParam reads back the newest one. cleanNews drops both tables,
 * and the next getInstance call recreates them empty.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import org.json.JSONObject

object NewsDb {

    /**
     * classParser passes columns to this constructor by position, so the order of columns in
     * getNews's select must match these parameters.
     */
    class News(var run_line: String = "", var url: String = "")

    private class NewsDatabase(context: Context) : ManagedSQLiteOpenHelper(context, "NewsDb", null, 3) {

        companion object {
            private var instance: NewsDatabase? = null

            @Synchronized
            fun getInstance(ctx: Context): NewsDatabase {
                if (instance == null)
                    // The application context is used so the long-lived singleton does not hold on
                    // to an Activity.
                    instance = NewsDatabase(ctx.getApplicationContext())
                // onCreate is empty, so this ifNotExists createTable is the only place the table
                // is made, and it runs on every getInstance call so the table comes back after
                // cleanNews drops it.
                instance!!.use { createTable("News", true,
                    "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                    "run_line" to TEXT,
                    "url" to TEXT
                ) }
                return instance!!
            }
        }

        override
        fun onCreate(db: SQLiteDatabase) {
         }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * An id of -1 marks a record that has not been stored yet, which is what saveNewsParam checks
     * to choose between insert and update.
     */
    class NewsParam(var id : Long = -1, var news_crc : Long = 0, var cur_pos : Int = 0 )

    private class NewsParamDatabase(context: Context) : ManagedSQLiteOpenHelper(context, "NewsParamsDb", null, 3) {

        companion object {
            private var instance: NewsParamDatabase? = null

            @Synchronized
            fun getInstance(ctx: Context): NewsParamDatabase {
                if (instance == null)
                    instance = NewsParamDatabase(ctx.getApplicationContext())
                instance!!.use { createTable("NewsParam", true,
                    "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                    "news_crc" to INTEGER,
                    "cur_pos" to INTEGER
                ) }
                return instance!!
            }
        }

        override
        fun onCreate(db: SQLiteDatabase) {
         }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    fun saveNewsItem(context: Context, newsJson: JSONObject) {
        NewsDatabase.getInstance(context).use {
            // getString throws JSONException when either key is missing, so nothing is inserted
            // for that item.
            insert("News",
                    "run_line" to newsJson.getString("run_line"),
                    "url" to newsJson.getString("url"))
        }
    }

    fun getNews(context: Context) : List<News> {
        return NewsDatabase.getInstance(context).use {
            select("News", "run_line", "url")
                    .exec {
                        val parser = classParser<News>()
                        parseList(parser)
                    }
        }
    }

    fun saveNewsParam(context: Context, newsParam: NewsParam) {
        val id = newsParam.id
        NewsParamDatabase.getInstance(context).use {
            // When id is -1, the new row id is written back into newsParam so that saving the same
            // object again updates its row. If the insert fails, it returns -1 and the object
            // stays unsaved.
            if (id != -1L) {
                // update
                update("NewsParam",
                        "news_crc" to newsParam.news_crc,
                        "cur_pos" to newsParam.cur_pos)
                        .whereArgs("id = {id}", "id" to id)
                        .exec()
            } else {
                // insert
                newsParam.id = insert("NewsParam",
                        "news_crc" to newsParam.news_crc,
                        "cur_pos" to newsParam.cur_pos
                )
            }
        }
    }

    fun getNewsParam(context: Context) : NewsParam {
        return NewsParamDatabase.getInstance(context).use {
            // Ordering by id descending with a limit of 1 picks the newest row. parseOpt yields
            // null on an empty table, so the elvis operator returns a default NewsParam with id
            // -1.
            select("NewsParam", "id", "news_crc", "cur_pos")
                    // we only returned first row which should be latest record in the DB
                    .limit(1)
                    .orderBy("id", SqlOrderDirection.DESC)
                    .exec {
                        val parser = classParser<NewsParam>()
                        parseOpt(parser)
                    }
        } ?: NewsParam()
    }

    fun cleanNews(context: Context) {
        // Both tables are dropped, not emptied. They are recreated only on the next getInstance
        // call.
        NewsDatabase.getInstance(context).use { dropTable("News") }
        NewsParamDatabase.getInstance(context).use { dropTable("NewsParam") }
    }

}
