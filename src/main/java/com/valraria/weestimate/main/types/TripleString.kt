/*
 * Holds three strings, with data-class equality and copying.
 */
package com.valraria.weestimate.main.types

data class TripleString(
    val firstStr: String,
    val secondStr: String,
    val thirdStr: String
)
