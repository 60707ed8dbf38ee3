/*
 * Tracks the camera flash setting: getNext steps to the following mode, and setFlashParameter
 * writes the current mode into legacy Camera parameters.
 */
package com.valraria.weestimate.main.types

import android.hardware.Camera

enum class FlashType {
    AUTO, OFF, ON;

    /**
     * Rotates AUTO to OFF, OFF to ON, and ON back to AUTO, so three calls return to the start.
     */
    fun getNext(): FlashType {
        return when(this) {
            AUTO -> OFF
            OFF -> ON
            ON -> AUTO
        }
    }

    /**
     * Changes the given Parameters and returns that same object, so calls can be chained.
     */
    fun setFlashParameter(flashParam: Camera.Parameters): Camera.Parameters {
        when(this){
            AUTO -> flashParam.flashMode = Camera.Parameters.FLASH_MODE_AUTO
            ON -> flashParam.flashMode = Camera.Parameters.FLASH_MODE_ON
            else -> flashParam.flashMode = Camera.Parameters.FLASH_MODE_OFF
        }

        return flashParam
    }
}
