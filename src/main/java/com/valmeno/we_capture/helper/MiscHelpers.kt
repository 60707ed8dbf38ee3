/*
 * Stateless UI and device helpers: converting dp to pixels, saving the first frame of a video as a
 * JPEG next to the video, building a brand-and-model device name, and showing an error dialog
 * whose text comes from FilterExceptions.
 */
package com.valmeno.we_capture.helper

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.util.TypedValue
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.helpers.FilterExceptions
import java.io.FileOutputStream

object MiscHelpers {

    fun dpToPixel(context: Context, dp: Int): Int {
        val metrics = context.resources.displayMetrics
        // The float result is truncated, not rounded: at a density of 2.625, 10 dp gives 26.25 and
        // the method returns 26.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics)
            .toInt()
    }


    /**
     * videoPath is relative to filesDir, and the JPEG path is the full video path plus ".jpg", so
     * "clip.mp4" gives "<filesDir>/clip.mp4.jpg". The method returns null when no frame is found
     * at time 0, and the retriever is released on every path, including when an exception
     * propagates.
     */
    fun extractVideoFrame(context: Context, videoPath: String): String? {
        val retriever = MediaMetadataRetriever()
        val fileName = "${context.filesDir}/$videoPath"
        val outputName = "$fileName.jpg"

        try {
            retriever.setDataSource(fileName)
            val bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST)
                ?: return null

            val fos = FileOutputStream(outputName)
            fos.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                fos.flush()
            }

            bitmap.recycle()
        } finally {
            retriever.release()
        }
        return outputName
    }

    fun getDeviceModel(): String {
        // Both casings of "Generic" are stripped, so a brand of just "generic" becomes empty and
        // the result then begins with a space before the model.
        var brand = Build.BRAND.replace("Generic", "").replace("generic", "").trim()
        // Short brand names are left as they are
        if (brand.length >= 3) {
            brand = brand.replaceFirstChar { it.uppercaseChar() }
        }
        return "$brand ${Build.MODEL}"
    }

    fun showErrorAlert(context: Context, exception: Exception) {
        showErrorAlert(
            context,
            FilterExceptions.getUserException(context, exception)
        )
    }

    private fun showErrorAlert(
        context: Context,
        errorMessage: String?,
        title: String? = null
    ) {
        val message = errorMessage ?: context.getString(R.string.null_message)
        val titleMessage = title ?: context.getString(R.string.exception_title)
        AlertDialog.Builder(context)
            .setTitle(titleMessage)
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(
                android.R.string.yes
            ) { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

}
