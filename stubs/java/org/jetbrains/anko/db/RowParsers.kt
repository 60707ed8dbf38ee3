// A stand-in for Anko SQLite's row parsers (org.jetbrains.anko.db), because Anko is not served by
// the package registries; only the members the app calls.
package org.jetbrains.anko.db

import android.database.Cursor
import java.lang.reflect.Constructor

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

/**
 * Builds T through its constructor whose parameter count is the number of selected columns, the
 * columns passed in order. SQLite's integers become the parameter's Int, Short, Byte or Boolean
 * (non-zero is true) where the constructor asks for those, its reals a Float likewise.
 */
inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class.java)

fun <T> classParser(clazz: Class<T>): RowParser<T> {
    return object : RowParser<T> {
        override fun parseRow(columns: Array<Any?>): T {
            @Suppress("UNCHECKED_CAST")
            val constructor = clazz.declaredConstructors.firstOrNull {
                !it.isSynthetic && it.parameterCount == columns.size
            } as Constructor<T>?
                ?: throw IllegalStateException("No constructor of ${clazz.name} takes ${columns.size} parameters")
            constructor.isAccessible = true
            val args = columns.mapIndexed { i, value -> convert(value, constructor.parameterTypes[i]) }
            return constructor.newInstance(*args.toTypedArray())
        }
    }
}

private fun convert(value: Any?, type: Class<*>): Any? {
    return when {
        value is Long && (type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType) -> value.toInt()
        value is Long && (type == Short::class.javaPrimitiveType || type == Short::class.javaObjectType) -> value.toShort()
        value is Long && (type == Byte::class.javaPrimitiveType || type == Byte::class.javaObjectType) -> value.toByte()
        value is Long && (type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType) -> value != 0L
        value is Double && (type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType) -> value.toFloat()
        else -> value
    }
}

fun <T> Cursor.parseList(parser: RowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    while (moveToNext()) {
        list.add(parser.parseRow(readColumns()))
    }
    return list
}

/**
 * Null when no row came back; more than one row is an error.
 */
fun <T> Cursor.parseOpt(parser: RowParser<T>): T? {
    if (count > 1) throw IllegalStateException("parseOpt accepts only zero or one row, got $count")
    if (!moveToFirst()) return null
    return parser.parseRow(readColumns())
}

private fun Cursor.readColumns(): Array<Any?> {
    return Array(columnCount) { i ->
        when (getType(i)) {
            Cursor.FIELD_TYPE_NULL -> null
            Cursor.FIELD_TYPE_INTEGER -> getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
            Cursor.FIELD_TYPE_BLOB -> getBlob(i)
            else -> getString(i)
        }
    }
}
