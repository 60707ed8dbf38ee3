/*
 * Decodes captured photo bytes into a downsampled preview bitmap. When the bytes are null or fail
 * to decode, it logs an error and shows the user a retry alert. It returns null in both failure
 * cases, so callers must check the result.
 */
package com.valraria.weestimate.main.shared

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.types.LogLevel

object SharedCameraUtils {
    /**
     * inSampleSize divides each dimension during decoding; for example, 4000x3000 bytes decoded
     * with 4 give a 1000x750 bitmap.
     */
    fun handleBitmapPreview(photoData: ByteArray?, argInSampleSize: Int, context: Context): Bitmap? {
        if (photoData == null) {
            ExceptionHandler.sendStringLog( context, "HandleBitmapPreview. PhotoData is null", LogLevel.Error)
            GenHelpers.showAlert( context, "Photo wasn't taken, please try again")
            return null;
        }

        var inSampleSize = argInSampleSize
        // BitmapFactory rounds sample sizes down to a power of two, so 3 would decode like 2;
        // switching to 4 gives the smaller preview.
        if (inSampleSize == 3) {
            inSampleSize = 4; // a sample size of 3 is replaced by 4
        }

        val options = BitmapFactory.Options()
        options.inSampleSize = inSampleSize
        val bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.size, options)
        // The alert is shown, but null is still returned to the caller.
        if (bitmap == null) {
            ExceptionHandler.sendStringLog( context, "Preview bitmap is null. mPhotoData len: ${photoData.size}", LogLevel.Error)
            GenHelpers.showAlert(context, "Photo wasn't taken, please try again")
        }

        return bitmap;
    }

    private fun toBase64(byteArray: ByteArray): String {
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }
}
