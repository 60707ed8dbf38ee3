/*
 * Enumerates two constants, PT and ORM, carrying no fields or behavior.
 */
package com.valraria.weestimate.main.types

enum class EstBoolType {
    PT,
    ORM
}
