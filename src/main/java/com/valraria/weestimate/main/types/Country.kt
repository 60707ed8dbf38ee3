/*
 * Maps short country codes to enum values and back: toString returns the code, and getEnum turns a
 * code into its value.
 */
package com.valraria.weestimate.main.types

enum class Country(private val abbreviation: String) {
    NEW_ZEALAND("nz"),
    AUSTRALIA("au"),
    UK("uk"),
    Canada("ca"),
    Other("oth"),
    NOT_DEFINED("");

    override fun toString(): String {
        return this.abbreviation
    }

    companion object {
        fun getEnum(abbreviation: String): Country{
            // Matching is exact and case-sensitive, so "NZ" or any unknown string yields
            // NOT_DEFINED.
            return when(abbreviation) {
                "nz" -> NEW_ZEALAND
                "au" -> AUSTRALIA
                "uk" -> UK
                "ca" -> Canada
                "oth" -> Other
                else -> NOT_DEFINED
            }
        }
    }

}
