/*
 * Adjusts the camera screen's controls and drives CameraX focus for it. Callers set context first,
 * because the back-button layout, flash icon swap and key-error reporting all read it. Buttons are
 * enabled or disabled together, rotated to follow device orientation, and the flash button runs an
 * out-then-in animation before the new flash mode reaches ImageCapture. Focus is requested either
 * once at the preview centre or on each tap, and both wait until the view finder has a measured
 * size.
 */
package com.valmeno.we_capture.helper

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.webview.R
import com.valraria.weestimate.webview.databinding.RawCameraNgBinding
import com.valmeno.we_capture.types.FlashTypeNg
import java.util.concurrent.TimeUnit

class RawCameraNgHolder {

    /**
     * Must be assigned before rotateBtnsByOrientation, changeFlashType or dispatchKeyEvent run, or
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    fun setMainUiEnabled(bind: RawCameraNgBinding, isEnabled: Boolean) {
        bind.btnBack.isEnabled = isEnabled
        bind.btnCapture.isEnabled = isEnabled

        bind.btnFlash.isEnabled = isEnabled
        bind.btnLock.isEnabled = isEnabled

    }

    /**
     * The back button's rotation is set at once, together with its layout changes. Flash and lock
     * rotate with a 100 ms animation.
     */
    fun rotateBtnsByOrientation(bind: RawCameraNgBinding, degrees: Float) {

        rotateBackBtn(bind, degrees)

        bind.btnFlash.animate()
            .rotation(degrees)
            .setDuration(100)
            .start()

        bind.btnLock.animate()
            .rotation(degrees)
            .setDuration(100)
            .start()
    }

    /**
     * Degrees are compared exactly, so only 90, -90 and 180 get their own layouts; 0 and every
     * other value use the last branch. At 90 the button sits at the END side with a -12 dp side
     * margin and a 32 dp top margin. At -90 it sits at START with the same margins. 180 and the
     * default use START with 8 dp and 16 dp and differ only in background drawable.
     */
    private fun rotateBackBtn(bind: RawCameraNgBinding, degrees: Float) {
        bind.btnBack.rotation = degrees

        // The cast needs the button's parent to be a FrameLayout; the params are changed in place
        // and then assigned back below so the new layout applies.
        val params = bind.btnBack.layoutParams as FrameLayout.LayoutParams
        if(degrees == 90f) {
            val sideMargin = MiscHelpers.dpToPixel(context, -12)
            val topMargin = MiscHelpers.dpToPixel(context, 32)

            params.gravity = Gravity.END
            params.setMargins(0, topMargin,sideMargin,0)

            bind.btnBack.setBackgroundResource(R.drawable.camera_back_btn_left)
        } else if(degrees == -90f) {
            val sideMargin = MiscHelpers.dpToPixel(context, -12)
            val topMargin = MiscHelpers.dpToPixel(context, 32)

            params.gravity = Gravity.START
            params.setMargins(sideMargin, topMargin,0,0)

            bind.btnBack.setBackgroundResource(R.drawable.camera_back_btn_rigth)
        } else if(degrees == 180f) {
            val sideMargin = MiscHelpers.dpToPixel(context, 8)
            val topMargin = MiscHelpers.dpToPixel(context, 16)

            params.gravity = Gravity.START
            params.setMargins(sideMargin, topMargin,0,0)

            bind.btnBack.setBackgroundResource(R.drawable.camera_back_btn_rigth)
        } else {
            val sideMargin = MiscHelpers.dpToPixel(context, 8)
            val topMargin = MiscHelpers.dpToPixel(context, 16)

            params.gravity = Gravity.START
            params.setMargins(sideMargin, topMargin,0,0)

            bind.btnBack.setBackgroundResource(R.drawable.camera_back_btn_left)
        }

        bind.btnBack.layoutParams = params
    }

    fun hasFlash(camera: Camera?): Boolean {
        // A null camera, or one without camera info, counts as having no flash.
        return camera?.cameraInfo?.hasFlashUnit() ?: false
    }

    fun changeFlashType(
        flashType: FlashTypeNg,
        btnFlash: ImageButton,
        imageCapture: ImageCapture?
        ) {

        val applicationContext = context.applicationContext

        // Only AUTO and ON have their own icons; every other FlashTypeNg value shows the off icon.
        val drawable = when(flashType) {
            FlashTypeNg.AUTO -> {
                ContextCompat.getDrawable(context, R.drawable.ic_flash_auto)
            }
            FlashTypeNg.ON -> {
                ContextCompat.getDrawable(context, R.drawable.ic_flash_on)
            }
            else -> {
                ContextCompat.getDrawable(context, R.drawable.ic_flash_off)
            }
        }

        val animOut = AnimationUtils.loadAnimation(context, R.anim.flash_out)
        val animIn = AnimationUtils.loadAnimation(context, R.anim.flash_in)

        // The button stays disabled from the start of the out animation. The icon is swapped only
        // once it ends, and that end starts the in animation.
        animOut.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(anim: Animation ) {
                btnFlash.isEnabled = false
            }
            override fun onAnimationEnd(anim: Animation) {
                try {
                    btnFlash.background = drawable
                    btnFlash.startAnimation(animIn)
                } catch (e: java.lang.Exception) {
                    ExceptionHandler.sendException(applicationContext, e)
                }

            }
            override fun onAnimationRepeat(anim: Animation) {}
        })

        animIn.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(anim: Animation) {}
            // The button is enabled again and the flash mode is applied only after both animations
            // finish, so a tap during the swap cannot start an overlapping change.
            override fun onAnimationEnd(anim: Animation) {
                try {
                    btnFlash.isEnabled = true

                    imageCapture?.setFlashMode(flashType.enumToCameraXParam())
                } catch (e: java.lang.Exception) {
                    ExceptionHandler.sendException(applicationContext, e, LogLevel.Warning)
                }
            }
            override fun onAnimationRepeat(anim: Animation) {}
        })

        btnFlash.startAnimation(animOut)
    }

    fun dispatchKeyEvent(
        event: KeyEvent?,
        onClick: () -> Unit
        ): Boolean {

        try {
            // Volume up, volume down and enter all fall through to onClick and report the event as
            // handled. A null event or any other key returns false so normal handling continues.
            when (event?.keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {

                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {

                }
                KeyEvent.KEYCODE_ENTER -> {

                }
                else -> {
                    return false
                }
            }

            onClick()

            return true
        } catch (e: java.lang.Exception) {
            // If onClick throws, the error is reported and the event is reported as not handled.
            ExceptionHandler.sendException(context, e)
        }

        return false
    }

    /**
     * Runs block at once when the view already has a non-zero size. Otherwise it waits for the
     * first layout pass that gives one, then removes its listener so block runs only once.
     */
    private fun afterMeasured(view: View, block: () -> Unit) {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            block()
        } else {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        block()
                    }
                }
            })
        }
    }

    fun registerContinuousAutoFocus(bind: RawCameraNgBinding, camera: Camera?) {
        val view = bind.viewFinder

        afterMeasured(view) {
            // With a 1×1 factory, points are given as fractions of the surface, so (.5, .5) is the
            // centre of the preview.
            val factory = SurfaceOrientedMeteringPointFactory(1f, 1f)
            val centerPoint = factory.createPoint(.5f, .5f)

            try {
                val action = FocusMeteringAction.Builder(centerPoint, FocusMeteringAction.FLAG_AF)
                    .apply {
                        //cancel the focus/metering action after 2 seconds
                        setAutoCancelDuration(2, TimeUnit.SECONDS)
                    }.build()

                // With no camera nothing is requested.
                camera?.cameraControl?.startFocusAndMetering(action)


            } catch (e: CameraInfoUnavailableException) {
                Log.d("ERROR", "cannot access camera", e)
            }
        }
    }

    fun registerFocusOnTap(bind: RawCameraNgBinding, camera: Camera?) {
        val view = bind.viewFinder

        afterMeasured(view) {
            bind.viewFinder.setOnTouchListener { _, event ->
                return@setOnTouchListener when (event.action) {
                    // Consuming ACTION_DOWN is what lets the listener receive the matching
                    // ACTION_UP.
                    MotionEvent.ACTION_DOWN -> {
                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_UP -> {

                        // Sizing the factory to the view lets touch pixels be passed straight in;
                        // on a 1080×1920 view, a tap at (540, 960) focuses on the centre.
                        val factory = SurfaceOrientedMeteringPointFactory(
                            bind.viewFinder.width.toFloat(),
                            bind.viewFinder.height.toFloat()
                        )

                        val point = factory.createPoint(event.x, event.y)

                        try {
                            camera?.cameraControl?.startFocusAndMetering(
                                FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).build()
                            )
                        } catch (e: CameraInfoUnavailableException) {
                            Log.d("ERROR", "cannot access camera", e)
                        }

                        return@setOnTouchListener true
                    }
                    else -> false // Unhandled event.
                }
            }
        }
    }
}
