/*
 * Flash modes for the legacy camera: next cycles AUTO, OFF, ON and back to AUTO, and
 * setFlashParameter writes the matching mode into Camera.Parameters and returns that same object.
 */
package com.valmeno.we_capture.types

import android.hardware.Camera

/**
 * enum for flash modes in legacy camera
 */
enum class FlashType {
    AUTO, OFF, ON;

    val next: FlashType
        get() = when (this) {
            AUTO -> OFF
            OFF -> ON
            ON -> AUTO
        }

    fun setFlashParameter(flashParam: Camera.Parameters) = flashParam.apply {
        when (this@FlashType) {
            AUTO -> flashMode = Camera.Parameters.FLASH_MODE_AUTO
            ON -> flashMode = Camera.Parameters.FLASH_MODE_ON
            else -> flashMode = Camera.Parameters.FLASH_MODE_OFF
        }
    }
}
