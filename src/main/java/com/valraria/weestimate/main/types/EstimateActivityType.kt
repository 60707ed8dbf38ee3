/*
 * Enumerates five activity type constants with no fields or methods attached.
 */
package com.valraria.weestimate.main.types

enum class EstimateActivityType {
    NEW_ESTIMATE,
    REPAIR,
    SCAN,
    CUSTOM_PHOTO,
    CUSTOM_SCAN
}
