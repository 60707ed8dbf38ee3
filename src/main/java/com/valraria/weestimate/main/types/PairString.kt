/*
 * Holds two strings as an immutable value with data-class equality and copy.
 */
package com.valraria.weestimate.main.types

data class PairString(val firstStr: String, val secondStr: String)
