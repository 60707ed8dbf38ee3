/*
 * Camera activity built on RawCamera that, after each shot, can show a preview with OK, Finish and
 * Retry buttons before writing the JPEG under the app's files directory. RawCamera hands the bytes
 * to photoIsTaken, which either shows the preview or saves at once. The buttons save through
 * savePhoto and then either reopen the camera or finish. mPhotoData holds the current shot,
 * mExitCamera chooses between continuing and finishing, and savedPhotosPath collects the relative
 * paths that selfFinish returns to the caller.
 */
package com.valmeno.we_capture

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.shared.SharedCameraUtils
import com.valraria.weestimate.webview.R
import com.valraria.weestimate.webview.databinding.PhotoPreview2Binding
import com.valmeno.we_capture.helper.CameraToolsNg
import com.valmeno.we_capture.helper.MiscHelpers
import com.valmeno.we_capture.helper.Utils
import com.valmeno.we_capture.types.ScreenOrientation
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.io.Serializable
import java.util.Date

// Camera screen that shows a preview of each taken photo before saving it

open class AltCamera: RawCamera()
{
    companion object {
        /**
         * Callers start the screen with this intent and read the saved paths from the RESULT_OK
         * extra set in selfFinish.
         */
        fun newIntent(context: Context) : Intent {
            return Intent(context, AltCamera ::class.java)
        }

    }
    private lateinit var bind: PhotoPreview2Binding

    /**
     * Set only by the Finish buttons, so openCameraOrFinish ends the activity after the save
     * instead of reopening the camera.
     */
    private var mExitCamera: Boolean = false
    /**
     * Bytes of the last shot; Retry and a failed decode clear them, and savePhoto throws while
     * they are null.
     */
    private var mPhotoData: ByteArray? = null
    /**
     * Decides whether back returns to the camera or finishes the activity.
     */
    private var mPreviewIsShown: Boolean = false
    private var mPhotoPath = ""
    /**
     * When false, photoIsTaken saves without a preview; nothing in this class changes it from
     * true.
     */
    private var mShowPhotoPreview: Boolean = true
    /**
     * One folder per activity instance, named photos_ plus the creation time in milliseconds.
     */
    private var saveDirectoryName = "photos_${Date().time}"
    /**
     * Paths relative to filesDir, such as photos_<millis>/<millis>.jpg, in save order.
     */
    private var savedPhotosPath = java.util.ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {

            // The preview layout sits over the camera view but stays hidden until a decoded image
            // is ready.
            bind = PhotoPreview2Binding.inflate(layoutInflater)
            addView(bind.root)
            bind.root.visibility = View.INVISIBLE

            clickHandlers()

        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }
    }





    private fun clickHandlers()
    {
        // All buttons are disabled before the save coroutine starts, so repeated taps cannot save
        // the same shot twice.
        val okClick = { _: View ->
            setPreviewBtnEnabled(false, false)
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                openCameraOrFinish()
            }
        }
        bind.btnOkLand.setOnClickListener(okClick)
        bind.btnOkPort.setOnClickListener(okClick)

        // Same as OK, but the flag is set first so the photo is kept and the activity then ends.
        val finishClick = { _: View ->
            mExitCamera = true
            setPreviewBtnEnabled(false, false)
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                openCameraOrFinish()
            }
        }
        bind.btnFinishLand.setOnClickListener(finishClick)
        bind.btnFinishPort.setOnClickListener(finishClick)

        // Discards the shot without writing anything.
        val retryClick = { _:View ->
            mPhotoData = null
            openCamera()
        }
        bind.btnRetryLand.setOnClickListener(retryClick)
        bind.btnRetryPort.setOnClickListener(retryClick)
    }


    /**
     * The file name is the current time in milliseconds, and the folder is created on first use.
     */
    private suspend fun savePhoto() {
        val randomName = "${Date().time}.jpg"
        val rootPath = filesDir.absolutePath + "/" + saveDirectoryName
        val rootFile = File(rootPath)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        mPhotoPath = "$rootPath/$randomName"

        if (mPhotoData != null) {
            CameraToolsNg.saveFileAsync(mPhotoData!!, mPhotoPath)
        } else {
            throw Exception("Image data is empty")
        }

        // Both records are made only after the write returns, so a thrown write leaves them
        // unchanged.
        savedPhotosPath.add("$saveDirectoryName/$randomName")

        mCameraTools.saveBackupPath("$saveDirectoryName/$randomName")
    }


    /**
     * With preview on, the bytes wait for a button; otherwise they are saved and the camera
     * continues.
     */
    override fun photoIsTaken(photoData: ByteArray) {
        mPhotoData = photoData

        if (mShowPhotoPreview) {
            previewAvailability(true)
        } else {
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                openCameraOrFinish()
            }
        }
    }

    open fun openCameraOrFinish() {
        if (mExitCamera) {
            selfFinish()
        } else {
            openCamera()
        }
    }



    /**
     * Reports and shows the error, then finishes with whatever photos were already saved.
     */
    override fun showErrorAndExit(ex: Exception) {

        ExceptionHandler.sendException(this, ex)
        MiscHelpers.showErrorAlert(this, ex)
        selfFinish()
    }

    override fun showError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        MiscHelpers.showErrorAlert(this, ex)
    }

    /**
     * Goes through goBack, so an open preview returns to the camera instead of closing the screen.
     */
    override fun rawCameraFinish() {
        goBack()
        overridePendingTransition(R.anim.right_in, R.anim.left_out)
    }

    @Deprecated(
        "Deprecated in Java",
    )
    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        if (mPreviewIsShown)
            openCamera()
        else
            selfFinish()
    }


    private fun selfFinish() {
        val intent = Intent()
        // The ArrayList is passed as Serializable, so the caller gets every path saved in this
        // session.
        intent.putExtra("com.valraria.weestimate.main.ui.saved_photo_path",  savedPhotosPath as Serializable)
        setResult(RESULT_OK, intent)
        overridableFinish()
        overridePendingTransition(R.anim.down_in, R.anim.down_out)
    }

    /**
     * Subclasses can replace the finish step while keeping the result and transition.
     */
    protected open fun overridableFinish() {
        finish()
    }

    /**
     * With true, setPreviewImage in setPreviewOrientation makes the layout visible; with false, it
     * is hidden directly.
     */
    open fun previewAvailability(showPreview: Boolean) {

            mPreviewIsShown = showPreview
            if (showPreview) {
                setPreviewOrientation()
            } else {
                bind.root.visibility = View.INVISIBLE
            }
        }


    private fun openCamera() {
        previewAvailability(false)
        super.continueTakingPhotos()
    }

    private fun setPreviewOrientation() {
        try {
            // The orientation of the captured image selects the button set; the REVERSE_ cases
            // turn it by 180 degrees.
            val takenImageOrientation = super.takenImageOrientation
            setPreviewImage()

            when (takenImageOrientation) {
                ScreenOrientation.PORTRAIT -> setPreviewBtnOrientation(true, false)
                ScreenOrientation.LANDSCAPE -> setPreviewBtnOrientation(false, false)
                ScreenOrientation.REVERSE_PORTRAIT -> setPreviewBtnOrientation(true, true)
                ScreenOrientation.REVERSE_LANDSCAPE -> setPreviewBtnOrientation(false, true)
            }

        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }

    }



    /**
     * Only the visible set is enabled, so hidden buttons cannot receive taps.
     */
    private fun setPreviewBtnOrientation(showPortrait: Boolean, rotate: Boolean) {
        val animFadeIn = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)

        setAddTextBtnOrientation(showPortrait, rotate)

        if (showPortrait) {
            bind.portPreviewBtns.visibility = View.VISIBLE
            bind.portPreviewBtns.rotation = if (!rotate) 0f else 180f
            bind.portPreviewBtns.animation = animFadeIn
            bind.landPreviewBtns.visibility = View.INVISIBLE
            setPreviewBtnEnabled(true, false)
        } else {
            bind.landPreviewBtns.visibility = View.VISIBLE
            bind.landPreviewBtns.rotation = if (!rotate) 0f else 180f
            bind.landPreviewBtns.animation = animFadeIn
            bind.portPreviewBtns.visibility = View.INVISIBLE
            setPreviewBtnEnabled(false, true)
        }
    }

    /**
     * The label button is moved toward the bottom or side of the rotated layout. For example,
     * reverse portrait gives vertical bias 0.6 and rotation 180, and landscape gives horizontal
     * bias 0.6 and rotation 90.
     */
    private fun setAddTextBtnOrientation(showPortrait: Boolean, rotate: Boolean) {

        val params = bind.labelBtn.layoutParams as ConstraintLayout.LayoutParams

        if (showPortrait) {
            params.horizontalBias = 0.5f
            params.verticalBias = if (rotate) 0.6f else 0.4f
            bind.labelBtn.rotation =  if (rotate) 180f else 0f
        }
        else {
            params.horizontalBias = if (rotate) 0.4f else 0.6f
            params.verticalBias = 0.5f
            bind.labelBtn.rotation = if (rotate) 270f else 90f
        }

        // The params are assigned back so the layout picks up the changed biases.
        bind.labelBtn.layoutParams = params
    }

    private fun setPreviewImage() {
        try {
            val mCamera = super.camera
            val inSampleSize =
                if (mCamera != null) {
                    // The sample size is the picture width divided by the view width, e.g. 4000 /
                    // 1000 = 4; it falls back to 4 without a camera.
                    mCamera.parameters.pictureSize.width / bind.imageViewPreview.measuredWidth
                } else
                    4

            val bitmap = SharedCameraUtils.handleBitmapPreview(
                mPhotoData,
                inSampleSize,
                this
            )

            // An undecodable shot is dropped and the camera reopens instead of showing an empty
            // preview.
            if (bitmap == null) {
                mPhotoData = null
                openCamera()
                return
            }

            // The decoded bitmap is turned by 90 degrees into a new bitmap before display.
            val matrix: Matrix = Matrix().apply { postRotate(90f) }
            val rotatedBitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
            bind.imageViewPreview.setImageBitmap(rotatedBitmap)
            // The unrotated bitmap is released once the rotated copy is shown.
            bitmap.recycle()
            bind.root.visibility = View.VISIBLE
        } catch (ex: Exception) {
            showErrorAndExit(ex)
        }

    }

    /**
     * The first flag controls the three portrait buttons and the second the three landscape
     * buttons.
     */
    private fun setPreviewBtnEnabled(setPortraitEnabled: Boolean, setLandscapeEnabled: Boolean) {
        bind.btnOkPort.isEnabled = setPortraitEnabled
        bind.btnRetryPort.isEnabled = setPortraitEnabled
        bind.btnFinishPort.isEnabled = setPortraitEnabled

        bind.btnOkLand.isEnabled = setLandscapeEnabled
        bind.btnRetryLand.isEnabled = setLandscapeEnabled
        bind.btnFinishLand.isEnabled = setLandscapeEnabled
    }
}
