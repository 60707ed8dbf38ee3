/*
 * Maps each screen orientation to an ExifInterface orientation constant, which the orientation
 * property returns as a decimal string.
 */
package com.valraria.weestimate.main.types

import android.media.ExifInterface

enum class ScreenOrientation(private val exifOrientation: Int) {
    PORTRAIT(ExifInterface.ORIENTATION_ROTATE_90),
    LANDSCAPE(ExifInterface.ORIENTATION_NORMAL),
    REVERSE_PORTRAIT(ExifInterface.ORIENTATION_ROTATE_270),
    REVERSE_LANDSCAPE(ExifInterface.ORIENTATION_ROTATE_180);

    val orientation: String
        get() = exifOrientation.toString()
}
