/*
 * Enumerates three action constants with no fields or behavior attached.
 */
package com.valraria.weestimate.main.types

enum class EstActivityAction {
    UPLOAD_EST,
    FINISH_DIALOG,
    FINISH
}
