/*
 * Collects helpers for the legacy android.hardware.Camera API: choosing a picture size, checking
 * flash support and camera hardware, recording backup paths in settings, animating the flash and
 * rotation-lock buttons, and classifying pointer movement as a horizontal swipe. Apart from the
 * context passed in, the class holds no state. A flash change reaches the camera only at the end
 * of a two-step fade on the button, and the button stays disabled while the fade-out runs. The
 * nested OrientationListener turns raw device angles into a ScreenOrientation, leaving dead zones
 * between bands, and runs a callback on each change.
 */
package com.valmeno.we_capture.helper

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.view.OrientationEventListener
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.webview.R
import com.valmeno.we_capture.types.FlashType
import com.valmeno.we_capture.types.ScreenOrientation
import org.json.JSONArray
import org.json.JSONException
import kotlin.math.abs

class CameraHelpers(private val mContext: Context) {


    /**
     * Save backup path.
     * Appends the path to the backup camera storage list kept in settings.
     * @param path path to store
     */
    @Throws(JSONException::class)
    fun saveBackupPath(path: String) {
        // Falls back to an empty array, so the first call creates the list. A stored value that is
        // not a JSON array makes the constructor throw JSONException, which reaches the caller.
        val jsonArray =
            JSONArray(SettingTool.getSetting(mContext, "BackupCameraStorage", "[]"))
        // Paths are appended without a duplicate check, so saving the same path twice stores it
        // twice.
        jsonArray.put(path)
        SettingTool.setSetting(mContext, "BackupCameraStorage", jsonArray.toString())
    }

    /**
     * Pick a 16:9 picture size with the long side above 2600 px, otherwise the largest one.
     * @param params
     * @return picture size
     */
    fun getCameraSize(params: Camera.Parameters): Camera.Size? {
        val sizeList = params.supportedPictureSizes
        var preferredSize: Camera.Size? = null
        var maxPhotoMegaPixels = 0
        var largestSize: Camera.Size? = null
        for (size in sizeList) {
            // Each size is normalised to long side over short side, so portrait and landscape
            // listings compare the same. For 4000x2250 the ratio is 1.778, within 0.1 of 16:9, and
            // 4000 > 2600, so it qualifies; 4000x3000 has a ratio of 1.333 and does not.
            val sizeWidth = maxOf(size.height, size.width)
            val sizeHeight = minOf(size.height, size.width)
            // This is the raw pixel count, used only to track the largest size seen. With an empty
            // list both candidates stay null and the method returns null.
            val megaPixels = size.height * size.width
            val photoRatio = sizeWidth.toFloat() / sizeHeight
            val ratio16x9 = 1.7777778f // 16:9 format
            if (abs(photoRatio - ratio16x9) <= 0.1 && sizeWidth > 2600) {
                // A later qualifying size overwrites an earlier one, so the last 16:9 match in the
                // camera's list wins, which need not be the largest.
                preferredSize = size
            }
            if (megaPixels > maxPhotoMegaPixels){
                largestSize = size
                maxPhotoMegaPixels = megaPixels
            }
        }
        // In case if we don't have required size take max
        return if (preferredSize != null) preferredSize else largestSize
    }

    /**
     * Has camera a flash.
     * @param params
     * @return boolean
     */
    fun hasFlash(params: Camera.Parameters): Boolean {
        // check if flashing exist or not
        if (params.flashMode == null) {
            return false
        }
        val supportedFlashModes = params.supportedFlashModes
        // A flash is reported only when at least one mode is offered and the list is not just off:
        // [off] gives false, while [off, torch] gives true.
        return !(supportedFlashModes == null ||
                supportedFlashModes.isEmpty() ||
                supportedFlashModes.size == 1 &&
                supportedFlashModes[0] == Camera.Parameters.FLASH_MODE_OFF)
    }

    /**
     * Check if there is camera
     * @return boolean
     */
    fun checkCameraHardware(): Boolean {
        return mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * Change icon with animation and apply the flash type to the camera.
     * @param context Context
     * @param flashType FlashType
     * @param btnFlash ImageButton
     * @param camera Camera
     */
    fun changeFlashType(context: Context, flashType: FlashType, btnFlash: ImageButton, camera: Camera?) {

            val drawable: Drawable?

        if (camera == null){
                return
        }

        // Captured for error reporting inside the animation callbacks, which run later.
        val applicationContext = context.applicationContext

            // Any FlashType other than AUTO or ON shows the off icon.
            drawable = when (flashType) {
                FlashType.AUTO -> ContextCompat.getDrawable(mContext, R.drawable.ic_flash_auto)
                FlashType.ON -> ContextCompat.getDrawable(mContext, R.drawable.ic_flash_on)
                else -> ContextCompat.getDrawable(mContext, R.drawable.ic_flash_off)
            }

            val animFadeOut: Animation = AnimationUtils.loadAnimation(mContext, R.anim.flash_out)
            val animFadeIn: Animation = AnimationUtils.loadAnimation(mContext, R.anim.flash_in)

            // Fade-out disables the button so taps cannot start overlapping animations. When it
            // ends, the new icon is set and the fade-in starts.
            animFadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    btnFlash.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animation) {
                    try {
                        btnFlash.background = drawable
                        btnFlash.startAnimation(animFadeIn)
                    } catch (e: Exception) {
                        ExceptionHandler.sendException(applicationContext, e)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            animFadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                // Camera parameters are written only here, after both animations, so the flash
                // mode lags behind the icon by the animation time. The button is re-enabled before
                // the write, so it stays enabled even if the write fails and a warning is
                // reported.
                override fun onAnimationEnd(animation: Animation) {
                    try {
                        btnFlash.isEnabled = true
                        val p = camera.parameters
                        camera.parameters = flashType.setFlashParameter(p)
                    } catch (ex: Exception) {
                        ExceptionHandler.sendException(applicationContext, ex, LogLevel.Warning)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            btnFlash.startAnimation(animFadeOut)
    }

    /**
     * With animation, the icon changes only when the rotate animation ends, and the button stays
     * disabled while it runs; without animation the icon is set at once.
     */
    fun changeRotationTypeIcon(isOrientationLock: Boolean, btnLock: ImageButton, withAnimation: Boolean = true) {
        val drawable : Drawable?

        drawable = if (isOrientationLock) {
            ContextCompat.getDrawable(mContext, R.drawable.ic_lock_rotation)
        } else {
            ContextCompat.getDrawable(mContext, R.drawable.ic_screen_rotation)
        }

        if (withAnimation) {
            val animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.rotate_ic)
            animFadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    btnLock.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animation) {
                    btnLock.background = drawable
                    btnLock.isEnabled = true
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            btnLock.startAnimation(animFadeOut)
        } else {
            btnLock.background = drawable
        }

    }

    /**
     * Calculate whether we have swipe left or right.
     * @param newX Float
     * @param oldX Float
     * @param newY Float
     * @param oldY Float
     * @return boolean
     */
    fun calculateSwipe(newX: Float, oldX: Float, newY: Float, oldY: Float): Boolean {
        // Because of abs, the direction is not distinguished. newX 300, oldX 200, newY 50, oldY 0
        // gives deltaX 100 > 80 and deltaY 50 < 400, so the result is true; a deltaX of exactly 80
        // gives false.
        val deltaX = abs(newX - oldX)
        val deltaY = abs(newY - oldY)

        val threshold = 80f // Adjust the threshold as needed

        val maxTilt = 400f

        return deltaX > threshold && deltaY < maxTilt
    }

    /**
     * Listen for device moving
     */
    class OrientationListener(context: Context, private val mRotateAction: Runnable) :
        OrientationEventListener(context) {

        val INITIALIZATION_ANGLE = -2
        val IGNORE_ANGLE = -3
        /**
         * Holds INITIALIZATION_ANGLE until the first callback, then the latest raw angle,
         * including -1 when OrientationEventListener cannot determine it.
         */
        var deviceAngle: Int = INITIALIZATION_ANGLE
        /**
         * Starts as PORTRAIT, so the first angle inside a band triggers a callback.
         */
        var screenOrientation: ScreenOrientation = ScreenOrientation.PORTRAIT

        override fun onOrientationChanged(orientation: Int) {
            deviceAngle = orientation
            // The bands 146..214, 56..124 and 236..304 each map to one orientation and leave gaps
            // between them, so an angle such as 130 keeps the current state. The callback runs
            // only on an actual change: 90 moves PORTRAIT to REVERSE_LANDSCAPE once, and a
            // following 95 does nothing.
            if (orientation in 35..325 || screenOrientation == ScreenOrientation.PORTRAIT) {
                if (orientation in 146..214 && screenOrientation != ScreenOrientation.REVERSE_PORTRAIT) {
                    screenOrientation = ScreenOrientation.REVERSE_PORTRAIT
                    mRotateAction.run()
                } else if (orientation in 56..124 && screenOrientation != ScreenOrientation.REVERSE_LANDSCAPE) {
                    screenOrientation = ScreenOrientation.REVERSE_LANDSCAPE
                    mRotateAction.run()
                } else if (orientation in 236..304 && screenOrientation != ScreenOrientation.LANDSCAPE) {
                    screenOrientation = ScreenOrientation.LANDSCAPE
                    mRotateAction.run()
                }
            } else {
                // Reached only when the angle is outside 35..325 (near upright, or -1) and the
                // state is not already portrait, so returning to portrait fires the callback once
                // per change.
                screenOrientation = ScreenOrientation.PORTRAIT
                mRotateAction.run()
            }


        }


    } //OrientationListener
}
