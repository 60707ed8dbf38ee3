package com.valmeno.we_capture.analyzer

import android.util.Log

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * Logs the average brightness of at most one frame per second; other frames skip reading the
 * buffer.
 */
class LuminosityAnalyzer : ImageAnalysis.Analyzer {

    /**
     * Starting at 0 makes the first frame always pass the throttle.
     */
    private var lastAnalyzedTimestamp = 0L

    /**
     * Helper extension function used to extract a byte array from an
     * image plane buffer
     */
    private fun ByteBuffer.toByteArray(): ByteArray {
        rewind()    // Rewind the buffer to zero
        val data = ByteArray(remaining())
        get(data)   // Copy the buffer into a byte array
        return data // Return the byte array
    }

    /**
     * Bytes are masked to unsigned before averaging, e.g. 0x00 and 0xFF (-1 signed) average to
     * 127.5.
     */
    override fun analyze(image: ImageProxy) {

        // Wall-clock time; if the clock moves back, analysis pauses until it passes the stored
        // timestamp.
        val currentTimestamp = System.currentTimeMillis()
        // Calculate the average luma no more often than every second
        if (currentTimestamp - lastAnalyzedTimestamp >= TimeUnit.SECONDS.toMillis(1)) {
            // Since format in ImageAnalysis is YUV, image.planes[0]
            // contains the Y (luminance) plane
            val buffer = image.planes[0].buffer
            // Extract image data from callback object
            val data = buffer.toByteArray()
            // Convert the data into an array of pixel values ranging 0-255
            val pixels = data.map { it.toInt() and 0xFF }
            // Compute average luminance for the image
            val luma = pixels.average()
            // Log the new luma value
            Log.e("CameraXDemo", "Average luminosity: $luma")
            // Update timestamp of last analyzed frame
            lastAnalyzedTimestamp = currentTimestamp
        }
        image.close()
    }
}
