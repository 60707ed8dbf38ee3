/*
 * Data class pairing an id with a description, defaulting to zero and empty.
 */
package com.valraria.weestimate.main.types

data class EstimateDesc(val id: Long = 0,
                        val est_desc: String = "")
