package com.valmeno.we_capture.types

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * description stage and some data about photographing
 */
class StageDesc(
    @SerializedName("short_desc") val shortDesc: String,
    @SerializedName("long_desc") val fullDesc: String,
    @SerializedName("need_recognition") val needRecognition: Boolean = false
) : Serializable
