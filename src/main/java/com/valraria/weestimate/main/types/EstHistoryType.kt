/*
 * Enumerates three constants, NEW, HISTORY and UNSENT, with no fields.
 */
package com.valraria.weestimate.main.types

enum class EstHistoryType {
    NEW,
    HISTORY,
    UNSENT
}
