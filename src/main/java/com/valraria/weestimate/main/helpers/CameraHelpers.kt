/*
 * Bundles the helpers behind the camera screen: choosing a capture size from the user's quality
 * settings, detecting flash support and swipes, animating the flash and rotation-lock buttons,
 * tracking device tilt, and passing the newest photo to recognition. Instance methods read
 * settings and drawables through the context given to the constructor. A flash change runs as two
 * chained animations and writes camera parameters only after the second one ends. The orientation
 * listener keeps its last orientation as state and calls its Runnable only when that orientation
 * changes, while recognition work starts on a background thread and finishes on the UI thread.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.OrientationEventListener
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.service.RecognitionService
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.FlashType
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.ScreenOrientation
import com.valraria.weestimate.main.types.UEstimate

import kotlin.math.abs

import org.jetbrains.anko.runOnUiThread

class CameraHelpers (private val mContext: Context) {

    fun checkCameraHardware() :Boolean {
        return mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * Picks a roughly 16:9 size whose long side exceeds the target length for the chosen quality,
     * with better photos taking priority over smaller images; if no size matches, it falls back to
     * the size with the most pixels, and an empty list gives null.
     */
    fun getCameraSize(params: Camera.Parameters): Camera.Size? {
        val sizes = params.supportedPictureSizes
        val isBetterPhotos = SettingTool.getBoolSetting(mContext, Consts.kIsBetterPhotos, false)
        val isSmallerImages = SettingTool.getBoolSetting(mContext, Consts.kIsSmallerImages, false)
        val targetWidth = when {
            isBetterPhotos -> MediaFile.HIGH_IMAGE_LENGTH
            isSmallerImages -> MediaFile.SMALLER_IMAGE_LENGTH
            else -> MediaFile.NORMAL_IMAGE_LENGTH
        }
        var result: Camera.Size? = null
        var size: Camera.Size? = null
        var maxSize = 0
        for (i in sizes) {
            val longSide = maxOf(i.height, i.width)
            val shortSide = minOf(i.height, i.width)
            val currentRes = (i.height * i.width)
            val ratio = longSide.toFloat() / shortSide
            // The tolerance is 0.1 either way, so 1920x1080 (1.777) and 1280x720 pass while
            // 1600x1200 (1.333) does not.
            val isRatio169 = abs(ratio - 1.7777778f) <= 0.1
            // There is no break, so the last matching size in list order wins, which is not
            // necessarily the largest.
            if (longSide > targetWidth && isRatio169) result = i

            if (currentRes > maxSize) {
                maxSize = currentRes
                size = i
            }
        }
        result = result?: size
        return result
    }

    /**
     * True for a mostly horizontal move: x must change by more than 80 and y by less than 400, so
     * (0,0) to (100,300) counts but (0,0) to (50,0) does not.
     */
    fun calculateSwipe(newX: Float, oldX: Float, newY: Float, oldY: Float) : Boolean {
        val x = abs(newX - oldX)
        val y = abs(newY - oldY)
        return x > 80 && y < 400
    }

    /**
     * Reports no flash when the current mode is null, the supported list is null or empty, or its
     * only entry is off; any list with two or more modes counts as flash support.
     */
    fun hasFlash(params: Camera.Parameters): Boolean {
        val flashMode = params.flashMode ?: return false
        val supportedFlashModes = params.supportedFlashModes
        val flashModesCount = supportedFlashModes?.size ?: 0
        return supportedFlashModes != null &&
                flashModesCount > 0 &&
                ((flashModesCount != 1) || (supportedFlashModes[0] != Camera.Parameters.FLASH_MODE_OFF))
    }

    /**
     * Does nothing without a camera. Otherwise the button spins out, swaps its icon, spins back
     * in, and only then applies the flash type, so the button stays disabled from the start of the
     * out animation until the in animation ends. Errors from the icon swap are reported at the
     * default level, and errors from the parameter write are reported as warnings.
     */
    fun changeFlashType(context: Context, flashType: FlashType, btnFlash: ImageButton, camera: Camera?
    ) {
        camera?:return

        with(context.applicationContext){
            val drawable = when (flashType) {
                FlashType.AUTO -> ContextCompat.getDrawable(mContext, R.drawable.ic_flash_auto)
                FlashType.ON -> ContextCompat.getDrawable(mContext, R.drawable.ic_flash_on)
                else -> ContextCompat.getDrawable(mContext, R.drawable.ic_flash_off)
            }

            val rotateOut = AnimationUtils.loadAnimation(mContext, R.anim.flash_out)
            val rotateIn = AnimationUtils.loadAnimation(mContext, R.anim.flash_in)
            rotateOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(anim: Animation) {
                    btnFlash.isEnabled = false
                }

                override fun onAnimationRepeat(anim: Animation) {}

                override fun onAnimationEnd(anim: Animation) {
                    try {
                        btnFlash.background = drawable
                        btnFlash.startAnimation(rotateIn)
                    } catch(e: Exception) {
                        ExceptionHandler.sendException(this@with, e)
                    }
                }
            })
            rotateIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(anim: Animation) {
                    try {
                        btnFlash.isEnabled = true
                        // Reads, changes and writes back the whole parameter set, since edits to a
                        // fetched Parameters object take effect only once it is set back on the
                        // camera.
                        with(camera) {
                            parameters = flashType.setFlashParameter(parameters)
                        }
                    }catch (e: Exception) {
                        ExceptionHandler.sendException(this@with, e, LogLevel.Warning)
                    }
                }

            })

            btnFlash.startAnimation(rotateOut)
        }
    }

    /**
     * Shows the lock icon when orientation is locked and the rotation icon otherwise; with
     * animation the icon is swapped when the spin ends and the button is disabled in the meantime,
     * and without animation the icon is set at once.
     */
    fun changeRotationType(isOrientationLock: Boolean,  btnLock: ImageButton, withAnimation: Boolean = true) {
        val drawable = if (isOrientationLock)
            ContextCompat.getDrawable(mContext, R.drawable.ic_lock_rotation)
        else ContextCompat.getDrawable(mContext, R.drawable.ic_screen_rotation)

        if(withAnimation){
            val rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_ic)
            rotateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    btnLock.isEnabled = false
                }

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(anim: Animation) {
                    btnLock.background = drawable
                    btnLock.isEnabled = true
                }
            })
            btnLock.startAnimation(rotateAnim)
        } else btnLock.background = drawable
    }

    /**
     * Maps device tilt in degrees to one of four screen orientations and runs the action only when
     * the orientation changes.
     */
    class OrientationListener(context: Context, private val mRotateAction: Runnable) :
        OrientationEventListener(context) {
        val INITIALIZATION_ANGLE = -2
        val IGNORE_ANGLE = -3
        /**
         * Holds INITIALIZATION_ANGLE until the first callback, then the raw angle, including -1
         * when the platform cannot determine one.
         */
        var deviceAngle = INITIALIZATION_ANGLE
        var screenOrientation = ScreenOrientation.PORTRAIT

        override fun onOrientationChanged(orientation: Int) {
            deviceAngle = orientation
            // Near upright readings (0-34 or 326-359, or -1) while not in portrait fall to the
            // else branch and switch back to portrait. Gaps between the ranges below keep the
            // current orientation, so moving from 100 to 130 stays reverse landscape, and readings
            // near a border do not toggle back and forth.
            if(orientation in 35..325 || screenOrientation == ScreenOrientation.PORTRAIT) {
                when{
                    orientation in 146..214 && screenOrientation != ScreenOrientation.REVERSE_PORTRAIT ->{
                        screenOrientation = ScreenOrientation.REVERSE_PORTRAIT
                        mRotateAction.run()
                    }
                    orientation in 56..124 && screenOrientation != ScreenOrientation.REVERSE_LANDSCAPE ->{
                        screenOrientation = ScreenOrientation.REVERSE_LANDSCAPE
                        mRotateAction.run()
                    }
                    orientation in 236..304 && screenOrientation != ScreenOrientation.LANDSCAPE ->{
                        screenOrientation = ScreenOrientation.LANDSCAPE
                        mRotateAction.run()
                    }
                }
            }else {
                screenOrientation = ScreenOrientation.PORTRAIT
                mRotateAction.run()
            }
        }
    }

    companion object {
        /**
         * Encodes the estimate's last media file on a new thread, then on the UI thread saves the
         * estimate as unsent and starts the recognition service with that file's path. If there
         * are no files or encoding throws, the service is skipped, but the callback still runs in
         * every case.
         */
        fun startRecognition(context: Context, estimate: UEstimate, recognizeVehicle: Boolean, callback: () -> Unit) = Thread {
            var photoPath : String? = null
            try {
                if (estimate.mediaFiles.isNotEmpty()) {
                    val lastPhoto = estimate.mediaFiles.last()
                    lastPhoto.encodeFile(context, estimate)
                    photoPath = lastPhoto.filePath
                }
            } catch (e: Exception) { ExceptionHandler.sendException(context, e) }
            finally {
                context.runOnUiThread {
                    if (photoPath != null){
                        estimate.logging = "Start RecognitionService. "
                        HistoryX.saveEstimate(context, estimate, EstHistoryType.UNSENT)
                        context.startService(RecognitionService.newIntent(context, photoPath!!, recognizeVehicle))
                    }
                    callback()
                }
            }
        }.start()
    }
}
