// A stand-in for Anko SQLite's column types (org.jetbrains.anko.db), because Anko is not served by
// the package registries; only the types the app's tables use.
package org.jetbrains.anko.db

class SqlType(val name: String) {
    operator fun plus(m: SqlTypeModifier): SqlType = SqlType("$name ${m.modifier}")
}

class SqlTypeModifier(val modifier: String)

val INTEGER: SqlType = SqlType("INTEGER")
val TEXT: SqlType = SqlType("TEXT")

val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT: SqlTypeModifier = SqlTypeModifier("AUTOINCREMENT")

enum class SqlOrderDirection { ASC, DESC }
