/*
 * Flash modes for CameraX: next cycles AUTO, OFF, ON, and enumToCameraXParam maps AUTO, ON and OFF
 * to 0, 1 and 2.
 */
package com.valmeno.we_capture.types

/**
 * enum for flash modes in camerax camera
 */
enum class FlashTypeNg {
    AUTO, OFF, ON;

    val next: FlashTypeNg
        get() = when (this) {
            AUTO -> OFF
            OFF -> ON
            ON -> AUTO
        }

    fun enumToCameraXParam() =
        if (this == AUTO)
            0
        else if (this == ON)
            1
        else
            2
}
