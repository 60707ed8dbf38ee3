/*
 * Extension functions that convert strings to and from UTF-8 Base64 without line wrapping, and
 * serialize any object to JSON through Gson.
 */
package com.valmeno.we_capture.helper

import android.util.Base64
import com.google.gson.Gson

fun String.fromBase64() : String{
    return String(
        Base64.decode(this, Base64.NO_WRAP),
        charset("UTF-8")
    )
}

fun String.toBase64() : String{
    return Base64.encodeToString(this.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
}

fun Any.toJson(): String {
    return Gson().toJson(this)
}
