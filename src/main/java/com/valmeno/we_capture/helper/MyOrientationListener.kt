/*
 * Sorts raw sensor angles into four orientation buckets and calls onRotateEvent only when the
 * bucket changes, passing the new bucket and the raw angle. While hasOrientationLock is true,
 * updates stop and currentOrientation stays frozen.
 */
package com.valmeno.we_capture.helper

import android.content.Context
import android.view.OrientationEventListener

class MyOrientationListener(context: Context, private val onRotateEvent: (Int, Float) -> Unit) :
    OrientationEventListener(context) {
    var currentOrientation = 0 // 0 (0), 1 (90), 2 (180), 3 (270)

    var savedOrientation = 0
    var hasOrientationLock: Boolean = false


    val degrees: Float
        get() = when (currentOrientation) {
            1 -> 90f
            2 -> 180f
            // Bucket 3 yields -90 rather than 270. For example, a raw angle of 100 falls in bucket
            // 3 and gives -90 degrees.
            3 -> -90f
            else -> 0f
        }

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        if (hasOrientationLock) {
            return
        }

        val prevOrientation = currentOrientation
        currentOrientation = when (orientation) {
            in 45..134 -> 3 // rotate [-90 degrees]
            in 135..224 -> 2 // rotate [180 degrees]
            in 225..314 -> 1 // rotate [90 degrees]
            else -> 0 // rotate [0 degrees]
        }

        if (prevOrientation != currentOrientation) {
            onRotateEvent(currentOrientation, orientation.toFloat())
        }
    }
}
