package com.valraria.weestimate.main.types

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Field names are snake_case when serialized, and decoding fails if need_recognition is missing
 * despite its default.
 */
@Serializable
class StageDesc(
    @SerialName("short_desc") var shortDesc: String,
    @SerialName("long_desc") var fullDesc: String,
    // Always present in the serialized form, even though it has a default
    @Required @SerialName("need_recognition") var needRecognition: Boolean = false,
) {
    init {
        @Suppress("UNUSED_EXPRESSION")
        Unit
    }
}
