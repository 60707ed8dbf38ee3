/*
 * Runs a photo screen on the legacy android.hardware.Camera API as an abstract activity that
 * subclasses complete. onResume opens the camera once the TextureView has a surface, and onPause
 * releases it, so mCamera is null whenever the screen is paused. A capture disables the controls,
 * optionally auto-focuses, and then takes a picture whose JPEG bytes reach photoIsTaken with the
 * preview stopped; nothing resumes until the subclass calls continueTakingPhotos. The orientation
 * listener moves mImageOrientation only while the rotation lock is off, and the value at capture
 * time is what savePhoto writes into EXIF from a worker thread before reporting through
 * finishPhotoSaving.
 */
package com.valraria.weestimate.main.ui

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
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.databinding.RawCameraBinding
import com.valraria.weestimate.main.helpers.CameraHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.types.FlashType
import com.valraria.weestimate.main.types.LogicException
import com.valraria.weestimate.main.types.ScreenOrientation
import java.io.File
import java.io.FileOutputStream

/**
 * Base of the photo screens: the old Camera API on a TextureView, shutter by button, Enter or the
 * volume keys, swipe to close, flash and rotation lock. Subclasses add their views on top, get the
 * JPEG bytes in photoIsTaken and save them with savePhoto.
 */
abstract class RawCamera : AppCompatActivity() {

    /**
     * Set in onCreate; every method that touches a view relies on onCreate having run first, or
     * the lateinit access throws.
     */
    private lateinit var bind: RawCameraBinding
    private lateinit var mCameraTools: CameraHelpers
    /**
     * Built in onCreate with setMainBtnOrientation as its callback, enabled in onResume and
     * disabled in onPause.
     */
    private lateinit var mOrientationListener: CameraHelpers.OrientationListener

    /**
     * Non-null only between openCamera and closeCamera, so it is null while paused or while the
     * camera permission is missing.
     */
    private var mCamera: Camera? = null

    /**
     * Matched in onRequestPermissionsResult to recognise this request.
     */
    private val PERMISSIONS_REQUEST = 1
    /**
     * Set by setCameraParams when FOCUS_MODE_AUTO is supported, and cleared whenever an autoFocus
     * call throws, so later shots skip focusing on that camera.
     */
    private var mHasAutoFocus = false

    /**
     * Touch-down position, compared with the touch-up position to tell a swipe from a tap.
     */
    private var firstPointX = 0F
    private var firstPointY = 0F

    /**
     * Orientation the buttons currently follow; it starts as LANDSCAPE and changes only while the
     * lock is off.
     */
    private var mImageOrientation = ScreenOrientation.LANDSCAPE
    /**
     * Snapshot of mImageOrientation taken when a picture arrives, read by savePhoto and
     * getTakenImageOrientation.
     */
    private var mTakenImageOrientation = ScreenOrientation.LANDSCAPE
    /**
     * Starts OFF and is cycled by btnFlash; setCameraParams reapplies it, so the chosen mode
     * survives a pause.
     */
    private var mFlashType = FlashType.OFF
    /**
     * Gate for the key shutter and tap-to-focus: false from the start of a capture until
     * continueTakingPhotos, or until a failed takePicture restores it.
     */
    private var mCameraTurnOn = true
    /**
     * Starts locked, so the buttons stay in the LANDSCAPE layout until the user unlocks rotation.
     */
    private var isOrientationLock = true

    /**
     * Installed by onResume only when the texture is not yet available.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            openCamera(surface)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

        // The camera itself is closed in onPause.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
    }

    // Handles data for jpeg picture
    private val mPicture = Camera.PictureCallback { data, _ ->
        if (data == null) {
            // Posted to the UI thread so the subclass handles the error there.
            runOnUiThread { internalError(LogicException("Image data is null")) }
        } else {
            // The orientation is fixed at capture time, so turning the device afterwards does not
            // change the saved photo.
            mTakenImageOrientation = mImageOrientation
            // Preview stops and controls stay disabled until continueTakingPhotos.
            cameraAvailability(false)
            // The subclass decides whether to keep the bytes, for example by passing them to
            // savePhoto.
            photoIsTaken(data)
        }
    }

    /**
     * Plays a click and the gate animation as the shutter callback.
     */
    private val mShutter = Camera.ShutterCallback {
        // A failure of the sound or animation is only shown through showError; the picture
        // callback still runs independently.
        try {
            // If the service is null, the safe call below skips the sound.
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            audioManager?.playSoundEffect(AudioManager.FX_KEY_CLICK)
            bind.cameraGate.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.gate_anim))
        } catch (ex: Exception) {
            showError(ex)
        }
    }

    /**
     * Receives the JPEG bytes, with the preview stopped and controls disabled until
     * continueTakingPhotos is called.
     */
    abstract fun photoIsTaken(photoData: ByteArray)

    /**
     * Called on the UI thread when savePhoto ends; ex is null on success.
     */
    abstract fun finishPhotoSaving(ex: Exception?)

    /**
     * This class routes failures it cannot continue from here: no camera, open or parameter
     * errors, null image data, and errors while rotating buttons.
     */
    abstract fun internalError(ex: Exception)

    /**
     * This class routes recoverable problems here, such as a failed shutter effect or a
     * takePicture that throws.
     */
    abstract fun showError(ex: Exception)

    /**
     * Called for the back button and for a swipe.
     */
    abstract fun rawCameraFinish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        bind = RawCameraBinding.inflate(layoutInflater)
        setContentView(bind.root)
        mCameraTools = CameraHelpers(this)
        mOrientationListener = CameraHelpers.OrientationListener(this) { setMainBtnOrientation() }

        // Without camera hardware the click handlers are never attached, so the buttons do
        // nothing.
        if (!mCameraTools.checkCameraHardware()) {
            internalError(Exception("There is no camera!"))
        } else {
            supportActionBar?.hide()
            clickHandlers()
        }
    }

    override fun onResume() {
        super.onResume()
        // An existing texture, as after a pause, does not fire the listener again.
        if (bind.textureView.isAvailable) {
            // The current texture is reused and reattached to the camera.
            openCamera(bind.textureView.surfaceTexture)
        } else {
            bind.textureView.surfaceTextureListener = surfaceTextureListener
        }
        // Re-applies the current lock state to btnLock through CameraHelpers.
        mCameraTools.changeRotationType(isOrientationLock, bind.btnLock, false)
        // Puts the buttons into the stored orientation even when the sensor cannot report one.
        rotateBtnsByOrientation()
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable()
        } else {
            // Without orientation sensing, the listener is left disabled and marked with
            // IGNORE_ANGLE.
            mOrientationListener.deviceAngle = mOrientationListener.IGNORE_ANGLE
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopped before the camera closes, so no rotation callback arrives while paused.
        mOrientationListener.disable()
        // Releasing the legacy camera on pause frees it for other apps; onResume opens it again.
        closeCamera()
    }

    /**
     * Returns null while paused or before the permission is granted.
     */
    fun getCamera(): Camera? {
        return mCamera
    }

    fun getTakenImageOrientation(): ScreenOrientation {
        return mTakenImageOrientation
    }

    /**
     * Writes the JPEG to photoPath on a worker thread and tags it with the orientation it was
     * taken in; finishPhotoSaving follows on the UI thread.
     */
    fun savePhoto(photoData: ByteArray, photoPath: String) {
        // Read before the thread starts, so a later capture that changes mTakenImageOrientation
        // cannot affect this save.
        val orientation = mTakenImageOrientation
        Thread {
            var error: Exception? = null
            try {
                // The stream is closed by use before ExifInterface reopens the same path.
                FileOutputStream(File(photoPath)).use { it.write(photoData) }
                val exif = ExifInterface(photoPath)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.orientation)
                exif.saveAttributes()
            } catch (ex: Exception) {
                error = ex
            }
            // finishPhotoSaving runs exactly once per call, with the caught exception from writing
            // or EXIF, or with null.
            runOnUiThread { finishPhotoSaving(error) }
        }.start()
    }

    /**
     * Restarts the preview and re-enables the controls.
     */
    fun continueTakingPhotos() {
        cameraAvailability(true)
    }

    fun addView(childView: View) {
        // The child is added to the root layout that also holds the preview.
        bind.cameraMainLayout.addView(childView)
        // Keeps the added overlay above the camera preview.
        childView.bringToFront()
    }

    fun hideBackBtn() {
        bind.btnBack.visibility = View.GONE
    }

    /**
     * Subclasses can override this to rotate their own views as well; the back button jumps to the
     * angle, while flash and lock animate over 100 ms.
     */
    open fun rotateImageBtns(degrees: Float) {
        try {
            rotateBackBtn(degrees)
            bind.btnFlash.animate().rotation(degrees).setDuration(100).start()
            bind.btnLock.animate().rotation(degrees).setDuration(100).start()
        } catch (ex: Exception) {
            internalError(ex)
        }
    }

    private fun openCamera(surface: SurfaceTexture?) {
        try {
            // Without permission the camera stays null; onResume opens it once the dialog closes.
            if (!checkPermission()) {
                return
            }
            // An already open camera is reused, and its parameters are set only when it is first
            // opened.
            if (mCamera == null) {
                mCamera = getCameraInstance()
                setCameraParams()
            }
            // The surface is attached on every call, because a reused camera may be given the
            // current texture.
            mCamera?.setPreviewTexture(surface)
            mCamera?.startPreview()
        } catch (ex: Exception) {
            internalError(ex)
        }
    }

    private fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as from an interrupted request, counts as a denial; a grant needs
        // no action here.
        if (requestCode == PERMISSIONS_REQUEST &&
                (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            internalError(Exception(getString(R.string.default_camera_permission_error)))
        }
    }

    /**
     * Enter and both volume keys act as a shutter.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Both key-down and key-up are consumed, so these keys never change the volume; the down
        // event clears mCameraTurnOn at once, so the matching up event does not fire a second
        // shot.
        when (event.keyCode) {
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                try {
                    if (mCameraTurnOn) btnCapturePhotoClick()
                } catch (e: Exception) {
                    // Key-path exceptions are reported through ExceptionHandler rather than shown
                    // to the user.
                    ExceptionHandler.sendException(this, e)
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun btnCapturePhotoClick() {
        try {
            // Off before focusing, so a second capture cannot start while one is pending.
            setMainBtnEnabled(false)
            mCameraTurnOn = false
            // The focus result is ignored, so the picture is taken whether or not focusing
            // succeeded.
            if (mHasAutoFocus) {
                try {
                    mCamera!!.autoFocus { _, _ -> takePicture() }
                } catch (ex: Exception) {
                    // Auto-focus stays off for the rest of this camera session, and the shot goes
                    // ahead unfocused.
                    mHasAutoFocus = false
                    takePicture()
                }
            } else {
                takePicture()
            }
        } catch (ex: Exception) {
            internalError(ex)
        }
    }

    private fun takePicture() {
        // The local copy keeps the null check and the call on the same instance.
        val camera = mCamera
        if (camera == null) {
            internalError(LogicException("Camera is null."))
            return
        }
        try {
            // No raw callback is passed; only the JPEG reaches mPicture.
            camera.takePicture(mShutter, null, mPicture)
        } catch (ex: Exception) {
            // A failed shot is recoverable, so the controls come back for a retry.
            showError(ex)
            setMainBtnEnabled(true)
            mCameraTurnOn = true
        }
    }

    private fun setCameraParams() {
        // The parameters are reassigned because the flash helper returns the object to apply.
        var params = mCamera!!.parameters
        // When no size is returned, the camera's default picture size stays.
        mCameraTools.getCameraSize(params)?.let {
            params.setPictureSize(it.width, it.height)
        }
        // A null list of focus modes compares as not-true and is treated as no auto-focus.
        if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
            mHasAutoFocus = true
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        // The flash button is shown only when CameraHelpers reports flash support for these
        // parameters.
        if (mCameraTools.hasFlash(params)) {
            bind.btnFlash.visibility = View.VISIBLE
            params = mFlashType.setFlashParameter(params)
        } else {
            bind.btnFlash.visibility = View.GONE
        }
        // All changes are applied in one parameter write.
        mCamera?.parameters = params
    }

    private fun closeCamera() {
        try {
            mCamera?.let {
                // Order matters: the preview stops before the texture is detached and the camera
                // is released.
                it.stopPreview()
                it.setPreviewTexture(null)
                it.release()
            }
            // Cleared so the next openCamera opens a new instance and sets its parameters again.
            mCamera = null
        } catch (ex: Exception) {
            internalError(ex)
        }
    }

    private fun cameraAvailability(readyToShot: Boolean) {
        try {
            mCameraTurnOn = readyToShot
            if (readyToShot) {
                setMainBtnEnabled(true)
                // The button row is shown again here; this class never hides it.
                bind.mainBtnLayout.visibility = View.VISIBLE
                mCamera?.startPreview()
                // Picks up the current sensor orientation when shooting resumes, unless rotation
                // is locked.
                setMainBtnOrientation()
            } else {
                mCamera?.stopPreview()
            }
        } catch (ex: Exception) {
            internalError(ex)
        }
    }

    private fun getCameraInstance(): Camera {
        // Camera.open() returns null when there is no back-facing camera.
        val camera: Camera = Camera.open() ?: throw Exception("No camera")
        // The preview is rotated 90 degrees clockwise.
        camera.setDisplayOrientation(90)
        return camera
    }

    private fun setMainBtnOrientation() {
        // While locked, the last orientation is kept.
        if (isOrientationLock) return
        // Taken from the listener only when the lock is off.
        mImageOrientation = mOrientationListener.screenOrientation
        rotateBtnsByOrientation()
    }

    private fun rotateBtnsByOrientation() {
        // For example, LANDSCAPE gives 90, which rotateBackBtn turns into an END-aligned back
        // button with the left drawable.
        when (mImageOrientation) {
            ScreenOrientation.PORTRAIT -> rotateImageBtns(0f)
            ScreenOrientation.LANDSCAPE -> rotateImageBtns(90f)
            ScreenOrientation.REVERSE_PORTRAIT -> rotateImageBtns(180f)
            ScreenOrientation.REVERSE_LANDSCAPE -> rotateImageBtns(-90f)
        }
    }

    @SuppressLint("RtlHardcoded")
    private fun rotateBackBtn(angle: Float) {
        bind.btnBack.rotation = angle
        val backBtnParam = bind.btnBack.layoutParams as FrameLayout.LayoutParams
        // The angle matches exactly one of the values rotateBtnsByOrientation passes; 0 and any
        // other value use the default branch.
        when (angle) {
            90F -> {
                backBtnParam.gravity = Gravity.END
                backBtnParam.setMargins(0, Helpers.dpToPixel(this, 32), Helpers.dpToPixel(this, -12), 0)
                bind.btnBack.setBackgroundResource(R.drawable.camera_back_btn_left)
            }
            180F, -90F -> {
                backBtnParam.gravity = Gravity.START
                // 180 gives margins of 8 dp left and 16 dp top, while -90 gives -12 dp left and 32
                // dp top.
                backBtnParam.setMargins(Helpers.dpToPixel(this, if (angle == 180F) 8 else -12),
                        Helpers.dpToPixel(this, if (angle == 180F) 16 else 32), 0, 0)
                bind.btnBack.setBackgroundResource(R.drawable.camera_back_btn_rigth)
            }
            else -> {
                backBtnParam.gravity = Gravity.START
                backBtnParam.setMargins(Helpers.dpToPixel(this, 8), Helpers.dpToPixel(this, 16), 0, 0)
                bind.btnBack.setBackgroundResource(R.drawable.camera_back_btn_left)
            }
        }
        // Reassigning the params makes the view lay out again with the new gravity and margins.
        bind.btnBack.layoutParams = backBtnParam
    }

    /**
     * A swipe closes the camera, a tap starts auto-focus.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                firstPointX = event.x
                firstPointY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // A movement that CameraHelpers judges to be a swipe closes the screen, even
                // during a capture.
                if (mCameraTools.calculateSwipe(event.x, firstPointX, event.y, firstPointY)) {
                    rawCameraFinish()
                } else if (mHasAutoFocus && mCameraTurnOn) {
                    try {
                        // The focus result is not needed, so no callback is passed.
                        mCamera?.autoFocus(null)
                    } catch (ex: Exception) {
                        mHasAutoFocus = false
                    }
                }
            }
        }
        // The event is always passed on, never consumed here.
        return super.onTouchEvent(event)
    }

    /**
     * All four controls are switched together; the capture path relies on this to block input
     * while a shot is pending.
     */
    private fun setMainBtnEnabled(setEnabled: Boolean) {
        bind.btnBack.isEnabled = setEnabled
        bind.btnCapture.isEnabled = setEnabled
        bind.btnFlash.isEnabled = setEnabled
        bind.btnLock.isEnabled = setEnabled
    }

    private fun clickHandlers() {
        bind.btnBack.setOnClickListener { rawCameraFinish() }

        bind.btnCapture.setOnClickListener { btnCapturePhotoClick() }

        bind.btnFlash.setOnClickListener {
            mFlashType = mFlashType.getNext()
            // Applied to the live camera when one is open.
            mCameraTools.changeFlashType(this, mFlashType, bind.btnFlash, mCamera)
        }

        bind.btnLock.setOnClickListener {
            isOrientationLock = !isOrientationLock
            mCameraTools.changeRotationType(isOrientationLock, bind.btnLock)
            // After unlocking, the current sensor orientation is adopted at once; after locking,
            // this returns early and keeps the existing orientation.
            setMainBtnOrientation()
        }
    }
}
