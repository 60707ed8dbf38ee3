// A stand-in for Anko SQLite's query helpers (org.jetbrains.anko.db), because Anko is not served by
// the package registries; only the members the app calls, over android.database.sqlite. Values
// and the {name} placeholders of a where clause go to SQLite as bound arguments, never into the
// SQL text.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false,
                               vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val cols = columns.joinToString(", ") { "`${it.first}` ${it.second.name}" }
    execSQL("CREATE TABLE $ifNot`$tableName`($cols)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    val ifEx = if (ifExists) "IF EXISTS " else ""
    execSQL("DROP TABLE $ifEx`$tableName`")
}

/**
 * Returns the new row id, or -1 when the insert failed.
 */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    return insert(tableName, null, values.toContentValues())
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder {
    return UpdateQueryBuilder(this, tableName, values.toContentValues())
}

fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val where = WhereClause(whereClause, args)
    return delete(tableName, where.sql.ifEmpty { null }, where.args)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder {
    return SelectQueryBuilder(this, tableName, columns)
}

class SelectQueryBuilder internal constructor(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<out String>
) {
    private var where: WhereClause? = null
    private var orderBy: String? = null
    private var limit: Int? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        where = WhereClause(select, args)
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy = "`$value` ${direction.name}"
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count
        return this
    }

    /**
     * Runs the query and hands the cursor to f; the cursor is closed afterwards.
     */
    fun <T> exec(f: Cursor.() -> T): T {
        val sql = StringBuilder("SELECT ")
        sql.append(if (columns.isEmpty()) "*" else columns.joinToString(", ") { "`$it`" })
        sql.append(" FROM `$tableName`")
        where?.let { sql.append(" WHERE ").append(it.sql) }
        orderBy?.let { sql.append(" ORDER BY ").append(it) }
        limit?.let { sql.append(" LIMIT ").append(it) }
        return db.rawQuery(sql.toString(), where?.args).use { it.f() }
    }
}

class UpdateQueryBuilder internal constructor(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: ContentValues
) {
    private var where: WhereClause? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        where = WhereClause(select, args)
        return this
    }

    /**
     * Returns the number of rows changed.
     */
    fun exec(): Int {
        return db.update(tableName, values, where?.sql, where?.args)
    }
}

/**
 * A where clause with {name} placeholders, turned into "?" with the named values as arguments in
 * the order the placeholders appear. Booleans are bound as 1 and 0, as SQLite stores them.
 */
internal class WhereClause(select: String, namedArgs: Array<out Pair<String, Any>>) {
    val sql: String
    val args: Array<String>

    init {
        val values = namedArgs.toMap()
        val argList = mutableListOf<String>()
        sql = Regex("\\{([^}]+)\\}").replace(select) { match ->
            val name = match.groupValues[1]
            if (!values.containsKey(name)) throw IllegalStateException("Can't find a value for the placeholder $name")
            val value = values[name]
            argList.add(if (value is Boolean) (if (value) "1" else "0") else value.toString())
            "?"
        }
        args = argList.toTypedArray()
    }
}

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val cv = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> cv.putNull(key)
            is Boolean -> cv.put(key, if (value) 1L else 0L)
            is Byte -> cv.put(key, value)
            is Short -> cv.put(key, value)
            is Int -> cv.put(key, value)
            is Long -> cv.put(key, value)
            is Float -> cv.put(key, value)
            is Double -> cv.put(key, value)
            is String -> cv.put(key, value)
            is ByteArray -> cv.put(key, value)
            else -> throw IllegalArgumentException("Unsupported value type: ${value.javaClass.name}")
        }
    }
    return cv
}
