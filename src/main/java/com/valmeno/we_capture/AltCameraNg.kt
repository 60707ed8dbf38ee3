/*
 * Runs a camera activity on top of RawCameraNg that keeps the JPEG bytes of each shot, shows them
 * in a preview layer with OK, Retry and Finish buttons, and writes accepted photos into one folder
 * in app-internal storage. The base class drives the flow through the callbacks registered in
 * init, so photoIsTaken fills mPhotoData and opens the preview. The buttons then save, discard or
 * save-and-exit. mPhotoData, mPreviewIsShown, mExitCamera and mSavedPhotosPath are shared by all
 * these paths. savePhoto must run before showCameraOrFinish so that the RESULT_OK intent lists the
 * last accepted photo.
 */
package com.valmeno.we_capture

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.shared.SharedCameraUtils
import com.valraria.weestimate.webview.R
import com.valraria.weestimate.webview.databinding.PhotoPreview2Binding
import com.valmeno.we_capture.helper.CameraToolsNg
import com.valmeno.we_capture.helper.Utils
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.util.Date

class AltCameraNg : RawCameraNg() {

    private lateinit var bindPreview: PhotoPreview2Binding
    var mExitCamera: Boolean = false
    private var mPhotoData: ByteArray? = null
    private var mPreviewIsShown = false
    private var mShowPhotoPreview = false
    /**
     * One folder per activity instance, named "photos_" plus epoch milliseconds, and reused for
     * every photo saved in this session.
     */
    private var mSaveDirName = "photos_${Date().time}"
    /**
     * Holds paths relative to filesDir, such as "<folder>/<millis>.jpg", and is returned to the
     * caller only by the non-error branch of selfFinish.
     */
    private val mSavedPhotosPath: ArrayList<String> = arrayListOf()
    private var mPhotoPath: String = ""

    /**
     * Rotation events are ignored here, and a finish request from the raw camera goes through
     * goBack, so an open preview is closed before the activity ends.
     */
    init {
        registerCallbacks(
            argOnRotate = { _, _ -> },
            argOnPhotoIsTaken = { photo -> photoIsTaken(photo) },
            argOnError = { ex -> handleError(ex) },
            argOnRawCameraFinish = { goBack() }
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If the activity starts without extras, the !! throws and the catch ends the activity
            // with RESULT_CANCELED and the exception message.
            val args: Bundle = intent.extras!!
            // mShowPhotoPreview is assigned only here, so a new photo in this activity opens the
            // preview.
            mShowPhotoPreview = true
            super.use4x3Ratio = args.getBoolean(USE4x3RATIO)
            bind.btnBack.isVisible = false

            // The preview layer is added over the camera layout and stays invisible until
            // setPreviewImage has a bitmap to show.
            bindPreview = PhotoPreview2Binding.inflate(layoutInflater)
            addView(bindPreview.root)
            bindPreview.root.isInvisible = true
            clickHandlers()
        } catch (ex: Exception) {
            selfFinish(ex)
        }
    }

    private fun clickHandlers() {

        // OK BTN IS PRESSED
        val okClick: (View) -> Unit = {
            setPreviewBtnEnabled(port = false, land = false)
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                showCameraOrFinish()
            }
        }
        bindPreview.btnOkLand.setOnClickListener(okClick)
        bindPreview.btnOkPort.setOnClickListener(okClick)

        // RETRY BTN IS PRESSED
        val retryClick: (View) -> Unit = {
            mPhotoData = null
            showHidePreview(false)
            super.setIfCameraIsActive(true)
        }
        // Retry drops the bytes and reactivates the camera without writing anything, so
        // mSavedPhotosPath is unchanged.
        bindPreview.btnRetryLand.setOnClickListener(retryClick)
        bindPreview.btnRetryPort.setOnClickListener(retryClick)

        // FINISH BTN IS PRESSED
        val finishClick: (View) -> Unit = {
            setPreviewBtnEnabled(port = false, land = false)
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                // The flag is set only after the save, so showCameraOrFinish takes the finish
                // branch with the new path already in the list.
                mExitCamera = true
                showCameraOrFinish()
            }
        }
        bindPreview.btnFinishLand.setOnClickListener(finishClick)
        bindPreview.btnFinishPort.setOnClickListener(finishClick)
    }

    internal suspend fun savePhoto() {
        // The name is the current epoch milliseconds, so two saves in the same millisecond would
        // produce the same name.
        val fileName = "${Date().time}.jpg" //Filename is Date.jpg

        val tempPath: String =
            "${filesDir.absolutePath}/$mSaveDirName" // app-specific internal storage

        val tempDirectory = File(tempPath)
        if (!tempDirectory.exists()) tempDirectory.mkdirs()

        // mPhotoPath is overwritten on every save and only ever holds the latest absolute path.
        mPhotoPath = "$tempPath/$fileName"

        // The directory may already have been created at this point, but no file or path entry is
        // written when the bytes are missing.
        if (mPhotoData == null) throw Exception("Image data is empty")

        CameraToolsNg.saveFileAsync(mPhotoData!!, mPhotoPath)
        // The relative path is recorded for the result intent and is also passed to
        // CameraToolsNg.saveBackupPath.
        mSavedPhotosPath.add("$mSaveDirName/${fileName}")
        CameraToolsNg.saveBackupPath(this, "$mSaveDirName/$fileName")
    }

    private fun photoIsTaken(photoData: ByteArray) {
        mPhotoData = photoData
        if (mShowPhotoPreview) {
            showHidePreview(true)
            // The preview appears at once, and the base startOrStopCamera(true) call follows 400
            // ms later on the main looper.
            Handler(Looper.getMainLooper()).postDelayed({
                super.startOrStopCamera(true)
            }, 400)
        } else {
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                super.startOrStopCamera(true)
                super.setIfCameraIsActive(true)
                showCameraOrFinish()
            }
        }
    }

    /**
     * If exit was requested, this returns the saved paths. Otherwise it hides the preview and lets
     * the camera take the next shot.
     */
    internal fun showCameraOrFinish() {
        if (mExitCamera)
            selfFinish()
        else {
            showHidePreview(false)
            super.setIfCameraIsActive(true)
        }
    }

    /**
     * Every error is reported, shown to the user and then ends the activity with RESULT_CANCELED.
     */
    private fun handleError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showErrorAlert(this, ex)
        selfFinish(ex)
    }

    private fun showHidePreview(showPreview: Boolean) {
        mPreviewIsShown = showPreview
        // Showing the preview goes through setPreviewOrientation, which loads the image and
        // chooses the button set. Hiding it only makes the layer invisible.
        if (showPreview) setPreviewOrientation() else bindPreview.root.isInvisible = true
    }

    private fun setPreviewBtnEnabled(port: Boolean, land: Boolean) {
        bindPreview.btnOkPort.isEnabled = port
        bindPreview.btnRetryPort.isEnabled = port
        bindPreview.btnFinishPort.isEnabled = port
        bindPreview.btnOkLand.isEnabled = land
        bindPreview.btnRetryLand.isEnabled = land
        bindPreview.btnFinishLand.isEnabled = land
    }

    // Shows the taken photo in the preview layout
    private fun setPreviewImage() {
        try {
            // A null bitmap clears the bytes and closes the preview, and the camera is not
            // reactivated here.
            val bitmapScaled = SharedCameraUtils.handleBitmapPreview(
                mPhotoData, 4, this
            )
                ?: run {
                    mPhotoData = null
                    showHidePreview(false)
                    return@setPreviewImage
                }
            val matrixRotated = CameraToolsNg.rotatePreviewImage(bitmapScaled)
            bindPreview.imageViewPreview.setImageBitmap(matrixRotated)
            bitmapScaled.recycle()
            bindPreview.root.isVisible = true
        } catch (ex: Exception) {
            handleError(ex)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        // While the preview is visible, Back hides it and makes the camera active again. The
        // photo bytes are kept and nothing is saved.
        if (mPreviewIsShown) {
            showHidePreview(false)
            super.setIfCameraIsActive(true)
        } else {
            selfFinish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    /**
     * An exception returns RESULT_CANCELED with its message. Without one, the result is RESULT_OK
     * with the list of relative saved paths.
     */
    private fun selfFinish(ex: Exception? = null) = if (ex != null) {
        val intent = Intent().apply {
            putExtra("com.sampleco.weestimate.main.ui.camera_error", ex.message)
        }
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    } else {
        val intent = Intent().apply {
            putExtra("com.valraria.weestimate.main.ui.saved_photo_path", mSavedPhotosPath)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.down_in, R.anim.down_out)
    }

    private fun setPreviewOrientation() = try {

        val savedOrientation = super.orientListen.savedOrientation

        // For example, ROTATION_0 gives the upright portrait buttons and ROTATION_180 gives the
        // portrait buttons turned 180 degrees. ROTATION_90 and ROTATION_270 use the landscape
        // buttons in the same way. For any other value, mPreviewIsShown is already true but
        // nothing is drawn.
        when (savedOrientation) {
            Surface.ROTATION_0 -> setPreviewImage().also { setPreviewBtnOrientation(true, false) }
            Surface.ROTATION_90 -> setPreviewImage().also { setPreviewBtnOrientation(false, false) }
            Surface.ROTATION_180 -> setPreviewImage().also { setPreviewBtnOrientation(true, true) }
            Surface.ROTATION_270 -> setPreviewImage().also { setPreviewBtnOrientation(false, true) }
            else -> {}
        }
    } catch (ex: Exception) {
        handleError(ex)
    }

    /**
     * One button set becomes visible and fades in, the other is hidden, and only the visible set's
     * three buttons are enabled.
     */
    private fun setPreviewBtnOrientation(port: Boolean, reverse: Boolean) {
        val rotate = 180f
        val animIn: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)

        if (port) {
            bindPreview.portPreviewBtns.isVisible = true
            bindPreview.portPreviewBtns.rotation = if (reverse) rotate else 0f
            bindPreview.portPreviewBtns.animation = animIn

            bindPreview.landPreviewBtns.isInvisible = true
            setPreviewBtnEnabled(true, false)
        } else {
            bindPreview.landPreviewBtns.isVisible = true
            bindPreview.landPreviewBtns.rotation = if (reverse) rotate else 0f
            bindPreview.landPreviewBtns.animation = animIn

            bindPreview.portPreviewBtns.isInvisible = true
            setPreviewBtnEnabled(false, true)
        }
    }

    // main camera layout
    private fun getRootViewGroup(): ViewGroup {
        return this.bind.cameraMainLayout
    }

    companion object {
        private const val USE4x3RATIO = "com.sampleco.weestimate.main.use4x3Ratio"

        /**
         * Callers build the launch intent here, and onCreate reads the 4:3 flag back under the
         * same key.
         */
        fun newIntent(context: Context, use4x3Ratio: Boolean) =
            Intent(context, AltCameraNg::class.java).apply {
                putExtra(
                    USE4x3RATIO, use4x3Ratio
                )
            }
    }
}
