package com.valmeno.we_capture.types

/**
 * screen orientations considers as EXIF orientations
 */
enum class ScreenOrientation(private val mExifOrientation: Int) {
    PORTRAIT(6),
    LANDSCAPE(1),
    REVERSE_PORTRAIT(8),
    REVERSE_LANDSCAPE(3);

    /**
     * Returns the EXIF code as text, e.g. PORTRAIT gives "6".
     */
    val orientation: String get() = mExifOrientation.toString()
}
