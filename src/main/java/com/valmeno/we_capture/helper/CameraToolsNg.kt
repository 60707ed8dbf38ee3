/*
 * Small camera-screen helpers with no shared state. One appends a file path to a JSON list kept in
 * settings, one returns a copy of a preview bitmap turned by 90 degrees, one writes photo bytes to
 * disk off the main thread and then checks that the file exists, and one switches the icon on the
 * orientation-lock button, optionally behind a rotate animation.
 */
package com.valmeno.we_capture.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.valraria.weestimate.webview.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

object CameraToolsNg {
    /**
     * This reads the "BackupCameraStorage" setting, changes it and writes it back. A missing value
     * starts as an empty array, and the path is always appended, so a duplicate path is stored
     * again.
     */
    fun saveBackupPath(context: Context, path: String) {
        val list = JSONArray(
            SettingTool.getSetting(
                context,
                "BackupCameraStorage", "[]"
            )
        )
        list.put(path)
        SettingTool.setSetting(context, "BackupCameraStorage", list.toString())
    }

    fun rotatePreviewImage(previewBitmap: Bitmap): Bitmap {
        val correctionMatrix = Matrix()
        correctionMatrix.postRotate(90f) // Rotate 90 degrees clockwise
        return Bitmap.createBitmap(
            previewBitmap, 0, 0, previewBitmap.width, previewBitmap.height,
            correctionMatrix, true
        )
    }

    /**
     * Runs on the IO dispatcher and overwrites any existing file. The stream is closed even if the
     * write fails, and the later existence check turns a missing file into an exception for the
     * caller.
     */
    suspend fun saveFileAsync(data: ByteArray, photoPath: String) = withContext(Dispatchers.IO) {
        val file = File(photoPath)
        val fos = FileOutputStream(file)

        try {
            fos.write(data)
            fos.flush()
        } finally {
            fos.close()
        }

        val newFile = File(photoPath)
        if (!newFile.exists()) {
            throw Exception("File not found after write: $photoPath")
        }
    }

    fun changeRotationTypeIcon(
        context: Context, isOrientationLock: Boolean, btnLock: ImageButton,
        withAnimation: Boolean = true
    ) {
        val icon = if (isOrientationLock) ContextCompat.getDrawable(
            context,
            R.drawable.ic_lock_rotation
        )
        else ContextCompat.getDrawable(context, R.drawable.ic_screen_rotation)

        // The new icon is applied only when the animation ends. The button stays disabled while
        // the animation runs, so taps cannot start a second, overlapping animation.
        if (withAnimation) {
            val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_ic)

            rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    btnLock.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animation) {
                    btnLock.background = icon
                    btnLock.isEnabled = true
                }

                override fun onAnimationRepeat(animation: Animation) = Unit

            })
            btnLock.startAnimation(rotateAnimation)
        } else {
            btnLock.background = icon
        }
    }
}
