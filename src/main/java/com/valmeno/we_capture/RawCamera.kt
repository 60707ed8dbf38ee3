/*
 * An abstract full-screen camera activity built on the legacy android.hardware.Camera API: it
 * shows a live preview on a TextureView, takes a JPEG when the capture button, Enter or a volume
 * key is pressed, and hands the bytes to a subclass through photoIsTaken. The camera is opened in
 * onResume, either directly or through the surface listener once the texture exists, and is
 * released in onPause. After each shot the preview stays stopped until the subclass calls
 * continueTakingPhotos. While the orientation lock is off, angles from the orientation listener
 * set the image orientation and rotate the flash, lock and back buttons. mCameraTurnOn gates
 * capture so that a second shot cannot start while one is in progress.
 */
package com.valmeno.we_capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.AudioManager
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.webview.R
import com.valraria.weestimate.webview.databinding.RawCameraBinding
import com.valmeno.we_capture.helper.CameraHelpers
import com.valmeno.we_capture.helper.MiscHelpers
import com.valmeno.we_capture.types.FlashType
import com.valmeno.we_capture.types.LogicException
import com.valmeno.we_capture.types.ScreenOrientation

abstract class RawCamera : AppCompatActivity() {

    /** The package name and tags definition start */
    companion object {
        const val SAVED_PHOTO_PATH = "com.example.weestimate.main.ui.saved_photo_path"
        const val CAMERA_ERROR = "com.example.weestimate.main.ui.camera_error"
    }
    /** The package name and tags definition end */

    protected lateinit var mCameraTools: CameraHelpers

    /**
     * Protected so subclasses can reach the open camera; it is null before openCamera and after
     * closeCamera.
     */
    protected var camera: Camera? = null

    private lateinit var bind: RawCameraBinding

    /**
     * Request code that onRequestPermissionsResult matches before it reacts.
     */
    private val PERMISSIONS_REQUEST = 1
    /**
     * Set by setCameraParams when FOCUS_MODE_AUTO is supported; any autofocus failure clears it,
     * and it stays cleared until the next setCameraParams.
     */
    private var mHasAutoFocus: Boolean = false

    /**
     * The touch-down point is kept until ACTION_UP so the two points can be compared to tell a
     * swipe from a tap.
     */
    private var firstPointX: Float = 0F
    private var firstPointY: Float = 0F

    /**
     * Starts at -1 and is overwritten with the listener's angle each time a JPEG arrives.
     */
    private var mDeviceAngle = -1
    /**
     * Follows the listener only while the orientation lock is off; it decides the button rotation
     * in rotateBtnsByOrientation.
     */
    private var mImageOrientation = ScreenOrientation.LANDSCAPE
    /**
     * A snapshot of mImageOrientation taken when the JPEG arrives, so subclasses read the
     * orientation at capture time even if the device turns later.
     */
    protected var takenImageOrientation = ScreenOrientation.LANDSCAPE
    private var mFlashType = FlashType.OFF
    /**
     * True when a shot may start; capture clears it, and cameraAvailability(true) or a failed
     * takePicture sets it again.
     */
    private var mCameraTurnOn = true
    /**
     * Starts locked, so the buttons keep the LANDSCAPE rotation (90 degrees) until the user
     * unlocks.
     */
    private var isOrientationLock = true

    /**
     * Installed only when the texture is not ready in onResume; the available callback then opens
     * the camera.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            openCamera(surface)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            // DO NOTHING
        }

        // Returning true lets the system release the texture; the camera itself is released in
        // onPause through closeCamera.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
            // DO NOTHING
        }
    }



    //Handles data for jpeg picture
    private val mPicture: (ByteArray?, Camera) -> Unit = { data: ByteArray?, _: Camera ->
        if (data == null) {
            // The error is posted to the UI thread because it touches the activity and its views.
            runOnUiThread(){
                showErrorAndExit(LogicException("Image data is null"))
            }
        } else {
            if (mOrientationListener.deviceAngle == mOrientationListener.INITIALIZATION_ANGLE) {
                // No angle has come from the sensors yet, so the device angle is ignored
                // and the image orientation depends on the activity orientation.
                mOrientationListener.deviceAngle = mOrientationListener.IGNORE_ANGLE
            }
            mDeviceAngle = mOrientationListener.deviceAngle
            takenImageOrientation = mImageOrientation
            // Preview is stopped and capture blocked before the bytes are handed off, so no new
            // shot can start until continueTakingPhotos.
            cameraAvailability(false)
            photoIsTaken(data)
        }
    }

    /**
     * Runs as the shutter callback: it plays the click sound and the gate animation; a failure
     * here is reported but does not end the activity.
     */
    private val mPlaySound: () -> Unit = {
        try {
            val audioManager: AudioManager? = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            audioManager?.playSoundEffect(AudioManager.FX_KEY_CLICK)
            val gate = findViewById<ImageView>(R.id.camera_gate)
            val gateAnim = AnimationUtils.loadAnimation(
                    applicationContext, R.anim.gate_anim)
            gate?.startAnimation(gateAnim)
        } catch (ex: Exception) {
            showError(ex)
        }
    }

    /**
     * Gets the JPEG bytes; the preview stays stopped until the subclass calls
     * continueTakingPhotos.
     */
    abstract fun photoIsTaken(photoData: ByteArray)

    abstract fun rawCameraFinish()

    abstract fun showError(ex: Exception)

    /**
     * Used for every failure the class treats as fatal: no camera, refused permission, and errors
     * while opening, closing or driving the camera.
     */
    abstract fun showErrorAndExit(ex: Exception)

    /** The algorithms section start */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        bind = RawCameraBinding.inflate(layoutInflater)
        setContentView(bind.root)
        mCameraTools = CameraHelpers(this)
        // setMainBtnOrientation is passed as the listener's callback; it does nothing while the
        // lock is on.
        mOrientationListener = CameraHelpers.OrientationListener(this) { setMainBtnOrientation() }

        // Without camera hardware the click handlers are never attached.
        if (!mCameraTools.checkCameraHardware()) {
            showErrorAndExit(Exception("There is no camera!"))
        } else {
            supportActionBar?.hide()
            clickHandlers()
        }
    }

    override fun onResume() {
        super.onResume()
        // When the activity resumes, the texture may still exist from before; its available
        // callback will not fire again, so the camera is opened directly.
        if (bind.textureView.isAvailable) {
            openCamera(bind.textureView.surfaceTexture)
        } else {
            bind.textureView.surfaceTextureListener = surfaceTextureListener
        }
        // The lock icon and button rotation are restored from the fields, which outlive a pause.
        mCameraTools.changeRotationTypeIcon(isOrientationLock, bind.btnLock)
        rotateBtnsByOrientation()
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable()
        } else {
            // Without a usable sensor the angle is marked as ignored, so orientation comes from
            // the activity alone.
            mOrientationListener.deviceAngle = mOrientationListener.IGNORE_ANGLE
        }
    }

    override fun onPause() {
        super.onPause()
        // The listener is stopped before the camera is released, so no rotation is applied to a
        // closing screen.
        mOrientationListener.disable()
        closeCamera()
    }

    private fun openCamera(surface: SurfaceTexture?) {
        try {
            // The permission request is asynchronous; the system dialog pauses the activity, and
            // the onResume that follows calls openCamera again.
            if (!checkPermission()) {
                return
            }
            // Order matters: open, configure, attach the texture, then start the preview.
            camera = getCameraInstance()
            setCameraParams()
            camera?.setPreviewTexture(surface)
            camera?.startPreview()
        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }
    }

    private fun checkPermission(): Boolean {
        var isPermissionGranted = true
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            isPermissionGranted = false
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA),
                    PERMISSIONS_REQUEST)
        }
        return isPermissionGranted
    }

    /**
     * Only this request code is handled; a denied or cancelled request (empty grantResults) ends
     * the activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            } else {
                showErrorAndExit(Exception("No camera permissions"))
            }
        }
    }

    /**
     * To take a picture by press a hardware button
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Enter and both volume keys are consumed even while a shot is in progress, so the volume
        // keys never change the volume on this screen.
        var wasHandled = false
        event?.let {
            try {
                when (it.keyCode) {
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_VOLUME_UP,
                    KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        if (mCameraTurnOn) btnCapturePhotoClick()
                        wasHandled = true
                    }
                }
            } catch (e: Exception) {
                ExceptionHandler.sendException(this, e)
            }
        }
        return if (wasHandled) {
            wasHandled
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Buttons are disabled and mCameraTurnOn is cleared first, so repeated presses during focusing
     * do nothing.
     */
    private fun btnCapturePhotoClick() {
        try {
            setMainBtnEnabled(false)
            mCameraTurnOn = false
            if (mHasAutoFocus) {
                try {
                    // The autofocus callback fires whether or not focus succeeded, so a picture is
                    // always attempted.
                    camera!!.autoFocus { _, _ ->
                        // Once focusing is done, try to take picture.
                        takePicture()
                    }
                } catch (ex: Exception) {
                    // If focus can't be set, try to take picture.
                    // If take picture failed then will show error.
                    mHasAutoFocus = false
                    takePicture()
                }
            } else {
                takePicture()
            }
        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }
    }

    /**
     * A failed takePicture re-enables the controls so the user can retry; a null camera is fatal
     * instead.
     */
    private fun takePicture() {
        if (camera != null) {
            try {
                //take picture
                camera!!.takePicture(
                        Camera.ShutterCallback { mPlaySound() },
                        null,
                        mPicture)
            } catch (ex: Exception) {
                showError(ex)
                setMainBtnEnabled(true)
                mCameraTurnOn = true
            }
        } else {
            showErrorAndExit(LogicException("Camera is null."))
        }
    }

    private fun setCameraParams() {
        // The parameters are changed locally and written back as a whole at the end.
        var params = camera!!.parameters
        // set picture size
        val photoSize = mCameraTools.getCameraSize(params)
        photoSize?.let {
            params.setPictureSize(it.width, it.height)
        }
        if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mHasAutoFocus = true
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }

        val hasFlash = mCameraTools.hasFlash(params)
        if (hasFlash) {
            bind.btnFlash.visibility = View.VISIBLE
            // setFlashParameter returns the parameters to use, so the local copy is replaced.
            params = mFlashType.setFlashParameter(params)
        } else {
            bind.btnFlash.visibility = View.GONE
        }

        camera?.parameters = params
    }

    private fun closeCamera() {
        try {
            // stop and release camera
            if (camera != null) {
                camera?.stopPreview()
                camera?.setPreviewTexture(null)
                camera?.release()
                camera = null
            }
        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }
    }

    /**
     * Open so subclasses can rotate their own views too; each button turns over 100 ms.
     */
    open fun rotateImageBtns(angle: Float) {
        try {
            rotateBackBtn(angle)
            val flashAnim = bind.btnFlash.animate()
            flashAnim.rotation(angle).setDuration(100).start()
            val lockAnim = bind.btnLock.animate()
            lockAnim.rotation(angle).setDuration(100).start()
        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }
    }

    /**
     * Called by subclasses when they have handled a photo, to re-enable the controls and restart
     * the preview.
     */
    fun continueTakingPhotos() {
        cameraAvailability(true)
    }

    fun getRootViewGroup(): ViewGroup {
        return bind.cameraMainLayout
    }

    /**
     * The view is brought to the front so it draws over the preview and buttons.
     */
    fun addView(childView: View) {
        bind.cameraMainLayout.addView(childView)
        childView.bringToFront()
    }

    fun hideBackBtn() {
        bind.btnBack.visibility = View.GONE
    }

    /**
     * With true it re-enables the controls, shows the main layout, restarts the preview and
     * reapplies the orientation; with false it only stops the preview.
     */
    private fun cameraAvailability(readyToShot: Boolean) {
        try {
            mCameraTurnOn = readyToShot
            if (readyToShot) {
                setMainBtnEnabled(true)
                bind.mainBtnLayout.visibility = View.VISIBLE
                camera?.startPreview()
                setMainBtnOrientation()
            } else {
                camera?.stopPreview()
            }
        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }
    }

    @Throws(Exception::class)
    private fun getCameraInstance(): Camera {
        // Camera.open() with no argument opens the first back-facing camera and returns null if
        // there is none; the 90-degree display orientation suits a portrait preview.
        val camera: Camera? = Camera.open()
        camera?.setDisplayOrientation(90)
        if (camera == null) {
            throw Exception("No camera")
        }
        return camera
    }

    private fun setMainBtnOrientation() {
        if (isOrientationLock) { // It is not need a deviceAngle in such case
            return
        }

        mImageOrientation = mOrientationListener.screenOrientation
        rotateBtnsByOrientation()
    }

    /**
     * PORTRAIT maps to 0, LANDSCAPE to 90, REVERSE_PORTRAIT to 180 and REVERSE_LANDSCAPE to -90
     * degrees; any other value leaves the buttons as they are.
     */
    private fun rotateBtnsByOrientation() {
        when (mImageOrientation) {
            ScreenOrientation.PORTRAIT -> rotateImageBtns(0f)
            ScreenOrientation.LANDSCAPE -> rotateImageBtns(90f)
            ScreenOrientation.REVERSE_PORTRAIT -> rotateImageBtns(180f)
            ScreenOrientation.REVERSE_LANDSCAPE -> rotateImageBtns(-90f)
            else -> {}
        }
    }

    @SuppressLint("RtlHardcoded")
    private fun rotateBackBtn(angle: Float) {
        bind.btnBack.rotation = angle
        val backBtnParam = bind.btnBack.layoutParams as FrameLayout.LayoutParams

        // For example, 90 puts the back button at END with a 32 dp top margin and a -12 dp side
        // margin, while 0 or any unlisted angle falls to the else branch: START, 8 dp side and 16
        // dp top.
        when (angle) {
            90F -> {
                val sideMargin = MiscHelpers.dpToPixel(this, -12)
                val topMargin = MiscHelpers.dpToPixel(this, 32)
                backBtnParam.gravity = Gravity.END
                backBtnParam.setMargins(
                        0, topMargin, sideMargin, 0)
                bind.btnBack.setBackgroundResource(
                        R.drawable.camera_back_btn_left)
            }
            180F -> {
                val sideMargin = MiscHelpers.dpToPixel(this, 8)
                val topMargin = MiscHelpers.dpToPixel(this, 16)
                backBtnParam.gravity = Gravity.START
                backBtnParam.setMargins(
                        sideMargin, topMargin, 0, 0)
                bind.btnBack.setBackgroundResource(
                        R.drawable.camera_back_btn_rigth)
            }
            -90F -> {
                val sideMargin = MiscHelpers.dpToPixel(this, -12)
                val topMargin = MiscHelpers.dpToPixel(this, 32)
                backBtnParam.gravity = Gravity.START
                backBtnParam.setMargins(
                        sideMargin, topMargin, 0, 0)
                bind.btnBack.setBackgroundResource(
                        R.drawable.camera_back_btn_rigth)
            }
            else -> {
                val sideMargin = MiscHelpers.dpToPixel(this, 8)
                val topMargin = MiscHelpers.dpToPixel(this, 16)
                backBtnParam.gravity = Gravity.START
                backBtnParam.setMargins(
                        sideMargin, topMargin, 0, 0)
                bind.btnBack.setBackgroundResource(
                        R.drawable.camera_back_btn_left)
            }
        }
        // The changed params are assigned back so the button is laid out again with the new
        // gravity and margins.
        bind.btnBack.layoutParams = backBtnParam
    }

    /**
     * A swipe closes the camera, a tap starts auto-focus
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                firstPointX = event.x
                firstPointY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // A swipe finishes the activity without focusing.
                val isSwipe = mCameraTools.calculateSwipe(event.x, firstPointX, event.y, firstPointY)
                if (isSwipe) {
                    rawCameraFinish()
                    return super.onTouchEvent(event)
                }
                try {
                    // A tap triggers focus only when autofocus is supported and no shot is in
                    // progress; the null callback ignores the result.
                    if (mHasAutoFocus && mCameraTurnOn) {
                        camera?.autoFocus(null)
                    }
                } catch (ex: Exception) {
                    // Auto-focus failed, so it is not used any more
                    mHasAutoFocus = false
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * All four controls switch together, so flash and lock cannot change during a shot.
     */
    private fun setMainBtnEnabled(setEnabled: Boolean) {
        bind.btnBack.isEnabled = setEnabled
        bind.btnCapture.isEnabled = setEnabled
        bind.btnFlash.isEnabled = setEnabled
        bind.btnLock.isEnabled = setEnabled
    }

    /**
     * All handler objects
     */
    private fun clickHandlers() {
        // Close btn
        bind.btnBack.setOnClickListener { rawCameraFinish() }

        bind.btnCapture.setOnClickListener { btnCapturePhotoClick() }

        // Flash type
        bind.btnFlash.setOnClickListener {
            // Cycles to the next flash type and applies it to the current camera, which may be
            // null.
            mFlashType = mFlashType.next
            mCameraTools.changeFlashType(
                    this, mFlashType, bind.btnFlash, camera)
        }

        // Switch rotation type
        bind.btnLock.setOnClickListener {
            // Unlocking adopts the listener's orientation at once; locking returns early, so the
            // buttons keep their last rotation.
            isOrientationLock = !isOrientationLock
            mCameraTools.changeRotationTypeIcon(isOrientationLock, bind.btnLock)
            setMainBtnOrientation()
        }
    }

    /**
     * Assigned in onCreate; onResume, onPause and mPicture read it, so none of them may run before
     * onCreate.
     */
    private lateinit var mOrientationListener: CameraHelpers.OrientationListener
    /** The algorithms section end  */
}
