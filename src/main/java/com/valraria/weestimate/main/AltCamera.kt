/*
 * Runs a camera screen on top of RawCamera that takes photos for one estimate loaded from history,
 * can show each photo for review, and saves it into that estimate. onCreate reads the estimate id
 * from the intent, inflates a hidden preview overlay and wires its buttons. RawCamera hands each
 * shot to photoIsTaken, which either shows the preview or saves at once. savePhoto passes the
 * bytes and a new path to RawCamera, whose callback finishPhotoSaving attaches the file, stores
 * the estimate as unsent, then reopens the camera or finishes. Errors end the screen with
 * RESULT_CANCELED and a message that getErrorMessage reads back.
 */
package com.valraria.weestimate.main

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.databinding.PhotoPreviewBinding
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.shared.SharedCameraUtils
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.ScreenOrientation
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RawCamera

open class AltCamera : RawCamera() {
    private lateinit var bindPreview: PhotoPreviewBinding
    protected lateinit var curEst: UEstimate
    /**
     * Set by the Finish buttons so that, once the save completes, openCameraOrFinish ends the
     * screen instead of reopening the camera.
     */
    private var mExitCamera = false
    private var mIsSmartScan = false
    /**
     * Bytes of the latest shot, kept from photoIsTaken until they are saved or discarded by Retry;
     * savePhoto treats null as a failure.
     */
    private var mPhotoData: ByteArray? = null
    private var mPreviewIsShown = false
    private var mShowPhotoPreview = false
    /**
     * Assigned just before the save starts and read back in finishPhotoSaving to attach the file
     * to curEst.
     */
    private var mPhotoPath = ""
    /**
     * Label from TextCameraActivity; setAddTextBtnOrientation clears it for each new preview, so a
     * label applies only to the photo being reviewed.
     */
    private var labelText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {

            if (!setMainVariables()) {
                // Gives the lateinit a value on this failure path, so curEst is initialized before
                // the screen closes.
                curEst = UEstimate()
                goHome(Exception(getString(R.string.internal_error)))
                return
            }

            addViewToRoot()
            clickHandlers()

        } catch (ex: Exception) {
            goHome(ex)
        }
    }

    private fun setMainVariables(): Boolean {
        // Returns false with no extras, with no id (the -1 default), or when history has no
        // estimate for the id; only the last case is reported.
        val extras = intent.extras ?: return false
        val estId = extras.getLong(PHOTO_EST_ID, -1)
        if (estId == (-1).toLong())
            return false
        HistoryX.getEstimate(this, estId)?.let {
            curEst = it
        } ?: run {
            ExceptionHandler.sendException(this, Exception("Estimate not found: $estId"))
            return false
        }

        mIsSmartScan = extras.getBoolean(PHOTO_SMART_SCAN, false)

        // The preview is shown unless the ShowPreview setting is turned off.
        mShowPhotoPreview = SettingTool.getBoolSetting(this, "ShowPreview", true)

        return true
    }

    protected open fun addViewToRoot() {
        bindPreview = PhotoPreviewBinding.inflate(layoutInflater)
        super.addView(bindPreview.root)
        // The overlay stays hidden until setPreviewImage has built a bitmap for it.
        bindPreview.root.visibility = View.INVISIBLE

        if (SettingTool.getBoolSetting(this, "ImageText") &&
                SettingTool.getBoolSetting(this, "IsCustomMode"))
            // The label button appears only when both settings are on.
            bindPreview.labelBtn.visibility = View.VISIBLE

    }

    private fun clickHandlers() {
        // OK saves the photo and, unless this is a smart scan, returns to the camera.
        val okClick = { _: View ->
            // Disable the buttons so a rapid double tap doesn't save the same photo twice
            setPreviewBtnEnabled(false, false)
            savePhoto()
        }
        bindPreview.btnOkLand.setOnClickListener(okClick)
        bindPreview.btnOkPort.setOnClickListener(okClick)

        // mExitCamera is set before saving because the exit decision is made later, in
        // openCameraOrFinish.
        val finishClick = { _: View ->
            mExitCamera = true
            setPreviewBtnEnabled(false, false)
            savePhoto()
        }
        bindPreview.btnFinishLand.setOnClickListener(finishClick)
        bindPreview.btnFinishPort.setOnClickListener(finishClick)

        // Retry drops the bytes without saving and goes back to the live camera.
        val retryClick = { _: View ->
            mPhotoData = null
            openCamera()
        }
        bindPreview.btnRetryLand.setOnClickListener(retryClick)
        bindPreview.btnRetryPort.setOnClickListener(retryClick)

        bindPreview.labelBtn.setOnClickListener {
            // The current label is passed in so it can be edited; the result arrives in
            // onActivityResult.
            startActivityForResult(TextCameraActivity.newIntent(this@AltCamera, labelText), IMAGE_TEXT)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an accepted result replaces the label; a cancel keeps the previous text.
        if (requestCode == IMAGE_TEXT && resultCode == RESULT_OK) {
            labelText = TextCameraActivity.getText(data)
        }
    }

    open fun savePhoto() {
        // Both a new path and photo bytes are needed; if either is null the screen closes with the
        // cannot_create_folder message.
        val newPhotoPath = MediaFile.createMediaPath(this, curEst)
        val imgBytes = mPhotoData
        if (newPhotoPath == null || imgBytes == null) {
            goHome(Exception(getString(R.string.cannot_create_folder)))
        } else {
            mPhotoPath = newPhotoPath
            super.savePhoto(imgBytes, mPhotoPath)
        }
    }

    override fun photoIsTaken(photoData: ByteArray) {
        mPhotoData = photoData
        // With the preview off, every shot is saved at once without review.
        if (mShowPhotoPreview) {
            previewAvailability(true)
        } else {
            savePhoto()
        }
    }

    override fun finishPhotoSaving(ex: Exception?) {
        if (ex != null) {
            ExceptionHandler.sendException(this, ex)
            goHome(null)
        } else {
            // The label is added only when the file was attached and the label is not empty; the
            // estimate is saved as UNSENT either way.
            val mediaFile = curEst.addMediaFile(this, mPhotoPath)
            if (labelText.isNotEmpty() && mediaFile != null) {
                mediaFile.labelList += labelText
            }
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            openCameraOrFinish()
        }
    }

    open fun openCameraOrFinish() {
        // A smart scan always ends after its first saved photo.
        if (mIsSmartScan || mExitCamera)
            goHome(null)
        else
            openCamera()
    }

    override fun internalError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        goHome(ex)
    }

    override fun showError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showErrorAlert(this, ex)
    }

    /**
     * Goes through goBack, so while a preview is shown this returns to the camera instead of
     * leaving.
     */
    override fun rawCameraFinish() {
        goBack()
        overridePendingTransition(R.anim.right_in, R.anim.left_out)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        // While a photo is being reviewed, Back acts like Retry and the unsaved photo is dropped.
        if (mPreviewIsShown) {
            openCamera() // Retry – don't go back yet
        } else {
            setResult(RESULT_OK, Intent())
            overridableFinish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    /**
     * With an exception: RESULT_CANCELED, the message under CAMERA_ERROR, and a plain finish.
     * Without one: RESULT_OK, overridableFinish and the slide-down transition.
     */
    private fun goHome(ex: Exception?) {
        if (ex != null) {
            val cameraError = Intent()
            cameraError.putExtra(CAMERA_ERROR, ex.message)
            setResult(RESULT_CANCELED, cameraError)
            finish()
        } else {
            setResult(RESULT_OK, Intent())
            overridableFinish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    /**
     * Subclasses can replace how a normal exit finishes; the error path in goHome calls finish
     * directly.
     */
    open protected fun overridableFinish() {
        finish()
    }

    /**
     * Hiding only clears the flag and the overlay; showing leaves visibility to setPreviewImage,
     * which reveals the overlay once the bitmap exists.
     */
    open fun previewAvailability(showPreview: Boolean) {
        if (showPreview) {
            mPreviewIsShown = true
            setPreviewOrientation()
        } else {
            mPreviewIsShown = false
            bindPreview.root.visibility = View.INVISIBLE
        }
    }

    /**
     * The preview is hidden before RawCamera resumes capture, so goBack and the overlay treat the
     * screen as being in live-camera mode.
     */
    private fun openCamera() {
        previewAvailability(false)
        super.continueTakingPhotos()
    }

    /*******************
     FOR CAMERA PREVIEW
     *******************/
    private fun setPreviewOrientation() {
        try {

            // Each orientation selects a button group and a 180° flip: e.g. REVERSE_LANDSCAPE
            // gives the landscape group turned upside down. Any other value leaves the buttons as
            // they were.
            val imageOrientation = super.getTakenImageOrientation()

            setPreviewImage()

            when (imageOrientation) {
                ScreenOrientation.PORTRAIT -> setPreviewBtnOrientation(true, false)
                ScreenOrientation.LANDSCAPE -> setPreviewBtnOrientation(false, false)
                ScreenOrientation.REVERSE_PORTRAIT -> setPreviewBtnOrientation(true, true)
                ScreenOrientation.REVERSE_LANDSCAPE -> setPreviewBtnOrientation(false, true)
                else -> {}
            }

        } catch (ex: Exception) {
            internalError(ex)
        }
    }

    private fun setPreviewBtnOrientation(showPortrait: Boolean, rotate: Boolean) {
        // The fade is set as each group's animation so the shown buttons fade in.
        val fade = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
        setAddTextBtnOrientation(showPortrait, rotate)

        if (showPortrait) {
            bindPreview.portPreviewBtns.visibility = View.VISIBLE
            bindPreview.portPreviewBtns.rotation = if (!rotate) 0f else 180f
            bindPreview.portPreviewBtns.animation = fade

            bindPreview.landPreviewBtns.visibility = View.INVISIBLE

            // Only the visible group is enabled, which also re-enables buttons that OK or Finish
            // disabled.
            setPreviewBtnEnabled(true, false)
        } else {
            bindPreview.landPreviewBtns.visibility = View.VISIBLE
            bindPreview.landPreviewBtns.rotation = if (!rotate) 0f else 180f
            bindPreview.landPreviewBtns.animation = fade

            bindPreview.portPreviewBtns.visibility = View.INVISIBLE

            setPreviewBtnEnabled(false, true)
        }

    }

    private fun setAddTextBtnOrientation(showPortrait: Boolean, rotate: Boolean) {
        val layoutParam = bindPreview.labelBtn.layoutParams as ConstraintLayout.LayoutParams

        labelText = ""

        if (showPortrait) {
            // Portrait centres the button horizontally, 0.4 down or 0.6 when reversed; landscape
            // puts it 0.6 across, or 0.4 when reversed, and turns it 90° or 270°.
            layoutParam.horizontalBias = 0.5f
            layoutParam.verticalBias = if (rotate) 0.6f else 0.4f
            bindPreview.labelBtn.rotation = if (rotate) 180f else 0f
        } else {
            layoutParam.horizontalBias = if (rotate) 0.4f else 0.6f
            layoutParam.verticalBias = 0.5f
            bindPreview.labelBtn.rotation = if (rotate) 270f else 90f
        }
        bindPreview.labelBtn.layoutParams = layoutParam
    }

    private fun setPreviewImage() {

        try {

            // Integer ratio of the picture width to the preview width: e.g. 4000 / 1000 gives 4.
            // Without a camera the factor is 1.
            val inSampleSize: Int = if (super.getCamera() != null)
                super.getCamera()!!.parameters.pictureSize.width / bindPreview.imageViewPreview.measuredWidth
            else
                1

            val previewBitmap = SharedCameraUtils.handleBitmapPreview(mPhotoData, inSampleSize, this)

            // If no preview bitmap could be made, the shot is discarded and the camera reopened.
            if (previewBitmap == null) { // Failed to create preview; try to get new photo
                mPhotoData = null
                openCamera()
            } else {
                val matrix = Matrix()
                // The preview is always turned 90° clockwise, with filtering on.
                matrix.postRotate(90f)
                val rotatedBitmap =
                        Bitmap.createBitmap(
                                previewBitmap,
                                0,
                                0,
                                previewBitmap.width,
                                previewBitmap.height,
                                matrix,
                                true
                        )
                bindPreview.imageViewPreview.setImageBitmap(rotatedBitmap)
                // The unrotated source is recycled once the rotated copy is set; only the copy is
                // shown.
                previewBitmap.recycle()
                bindPreview.root.visibility = View.VISIBLE
            }

        } catch (ex: Exception) {
            internalError(ex)
        }

    }

    /**
     * The two flags control the portrait and landscape groups separately; false for both disables
     * all six buttons.
     */
    private fun setPreviewBtnEnabled(setPortraitEnabled: Boolean, setLandscapeEnabled: Boolean) {
        bindPreview.btnOkPort.isEnabled = setPortraitEnabled
        bindPreview.btnRetryPort.isEnabled = setPortraitEnabled
        bindPreview.btnFinishPort.isEnabled = setPortraitEnabled

        bindPreview.btnOkLand.isEnabled = setLandscapeEnabled
        bindPreview.btnRetryLand.isEnabled = setLandscapeEnabled
        bindPreview.btnFinishLand.isEnabled = setLandscapeEnabled
    }

    companion object {

        const val IMAGE_TEXT = 1

        /**
         * Builds the extras setMainVariables reads; smartScan defaults to false.
         */
        fun newIntent(context: Context, estId: Long, smartScan: Boolean = false): Intent {
            return Intent(context, AltCamera::class.java).apply {
                putExtra(PHOTO_EST_ID, estId)
                putExtra(PHOTO_SMART_SCAN, smartScan)
            }
        }

        fun getErrorMessage(data: Intent?): String {
            // Returns an empty string when there is no result data or no error message.
            return data?.getStringExtra(CAMERA_ERROR) ?: ""
        }

        private const val PHOTO_EST_ID = "com.valraria.weestimate.main.ui.est_id"
        private const val PHOTO_SMART_SCAN =
            "com.valraria.weestimate.main.ui.smart_scan"
        private const val CAMERA_ERROR =
            "com.valraria.weestimate.main.ui.camera_error"
    }
}
