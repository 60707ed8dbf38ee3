/*
 * Lists the input kinds a field template can take, each tied to a short serialized code that
 * toString returns; getEnum maps a code back, so every kind round-trips.
 */
package com.valraria.weestimate.main.types

enum class MetaTplInputType(private val inputType: String) {
    ACCOUNT("acc"),
    TEXT("text"),
    NUMBER("num"),
    DATE("date"),
    OWNER("owner"),
    BARCODE("barcode"),
    BARCODE_REGN("barcode_regn"),
    EMAIL("email"),
    NOTES("notes");

    override fun toString(): String {
        return inputType
    }

    companion object {
        /**
         * Unrecognised codes fall back to TEXT.
         */
        fun getEnum(inputType: String): MetaTplInputType = when (inputType) {
            "text" -> TEXT
            "barcode_regn" -> BARCODE_REGN
            "barcode" -> BARCODE
            "acc" -> ACCOUNT
            "num" -> NUMBER
            "email" -> EMAIL
            "notes" -> NOTES
            "date" -> DATE
            "owner" -> OWNER
            else -> TEXT
        }
    }
}
