/*
 * Holds one estimate's data; every field except date has a default.
 */
package com.valraria.weestimate.main.types

data class EstimateModel(
    val id: Long = 0,
    val est_desc: String = "",
    val json_body: String = "",
    val date: Long,
    val is_custom: Boolean = false,
    val is_unsent: Boolean = false
)
