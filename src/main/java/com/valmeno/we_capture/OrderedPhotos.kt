/*
 * A camera screen that walks the user through an ordered list of photo stages passed in through
 * newIntent, taking one photo per stage plus optional extra photos. When RawCamera delivers
 * captured JPEG bytes to photoIsTaken, they are held in mPhotoData. Because onCreate sets
 * mShowPhotoPreview to true, the bytes are then shown in a rotated preview with OK, More and Retry
 * buttons. Saving writes the bytes into a timestamped folder under filesDir and records a relative
 * path. openCameraOrFinish then either moves to the next stage, updating the stage text and
 * PhotoStageLine, or finishes and returns every saved relative path as the result. Only the stage
 * index survives activity recreation.
 */
package com.valmeno.we_capture

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.shared.SharedCameraUtils
import com.valraria.weestimate.webview.R
import com.valraria.weestimate.webview.databinding.CameraTextTwoSidesBinding
import com.valraria.weestimate.webview.databinding.OrderPreview2Binding
import com.valmeno.we_capture.helper.CameraToolsNg
import com.valmeno.we_capture.helper.Utils
import com.valmeno.we_capture.types.ScreenOrientation
import com.valmeno.we_capture.types.StageDesc
import com.valmeno.we_capture.ui.PhotoStageLine
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.util.Date

class OrderedPhotos : RawCamera() {
    private lateinit var bindMain: CameraTextTwoSidesBinding
    private lateinit var bindPreview: OrderPreview2Binding

    private var mOrdersLine: PhotoStageLine? = null
    private var mShowPhotoPreview = false
    private var mPhotoData: ByteArray? = null
    private var mCurrentStageNum = 0
    private var mLastPhoto = false
    private var mPreviewIsShown = false
    private var mMorePhotos = false
    /**
     * Bundle key used to save and restore mCurrentStageNum across recreation.
     */
    private val STAGE_NUM = "com.valraria.weestimate.main.stage_num"
    private var mPhotoPath = ""
    /**
     * Computed once per instance, so each instance, including one recreated after a configuration
     * change, writes into its own new folder.
     */
    private var mSaveDirName = "photos_" + (Date().time)
    /**
     * Relative paths of the form folder/file, in save order, returned to the caller by selfFinish.
     */
    private var mSavedPhotosPath = ArrayList<String>()
    private var mStageDesc = ArrayList<StageDesc>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A missing extras bundle throws here; the catch below turns it into a cancelled
            // result carrying the exception message.
            val extras = intent.extras!!
            mShowPhotoPreview = true
            if (savedInstanceState != null) {
                mCurrentStageNum =
                    savedInstanceState.getInt(STAGE_NUM, 0)
            }
            mStageDesc =
                extras.getSerializable(STAGES) as ArrayList<StageDesc>

            // addViewToRoot must run before the calls after it, because they touch the lateinit
            // bindings it creates.
            hideBackBtn()
            addViewToRoot()
            updateMainText()
            clickHandlers()
            checkIfLastPhoto()
        } catch (e: java.lang.Exception) {
            goHome(e)
        }
    }

    private fun addViewToRoot() {
        // The stage line receives a one-based stage number, so stage index 0 is passed as 1.
        mOrdersLine = PhotoStageLine(this, mStageDesc, mCurrentStageNum + 1)
        addView(mOrdersLine!!)

        bindMain = CameraTextTwoSidesBinding.inflate(layoutInflater)
        addView(bindMain.root)

        bindPreview = OrderPreview2Binding.inflate(layoutInflater)
        addView(bindPreview.root)
        // The preview layer starts hidden and becomes visible only once setPreviewImage has a
        // bitmap to show.
        bindPreview.root.visibility = View.INVISIBLE
    }

    private fun clickHandlers() {
        val okClick = fun(_: View) {
            // Disables all six preview buttons while the coroutine saves, so a second tap cannot
            // save the same bytes twice.
            setPreviewBtnEnabled(false, false)
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                openCameraOrFinish()
            }
        }
        bindPreview.btnOkLand.setOnClickListener(okClick)
        bindPreview.btnOkPort.setOnClickListener(okClick)

        val moreClick = fun(_: View) {
            // Makes openCameraOrFinish keep the current stage for another photo; the flag is reset
            // at the end of that call.
            mMorePhotos = true
            setPreviewBtnEnabled(false, false)
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                openCameraOrFinish()
            }
        }
        bindPreview.btnMoreLand.setOnClickListener(moreClick)
        bindPreview.btnMorePort.setOnClickListener(moreClick)

        val retryClick = fun(_: View) {
            // Discards the captured bytes and reopens the camera without saving or changing the
            // stage.
            mPhotoData = null
            openCamera()
        }
        bindPreview.btnRetryLand.setOnClickListener(retryClick)
        bindPreview.btnRetryPort.setOnClickListener(retryClick)
    }

    suspend fun savePhoto() {
        // For stage index 2, the name is the current epoch milliseconds followed by _2.jpg.
        val fileName = Date().time.toString() + "_" + mCurrentStageNum + ".jpg"
        val mainPath = filesDir.absolutePath + "/" + mSaveDirName
        val mainFile = File(mainPath)
        if (!mainFile.exists()) {
            mainFile.mkdirs()
        }
        mPhotoPath = "$mainPath/$fileName"

        // Throws if no photo bytes are held; the exception goes to whatever Utils.myLaunch does
        // with failures.
        CameraToolsNg.saveFileAsync(mPhotoData ?: throw Exception("Image data is empty"), mPhotoPath)
        mSavedPhotosPath.add("$mSaveDirName/$fileName")

        mCameraTools.saveBackupPath("$mSaveDirName/$fileName")
    }

    override fun photoIsTaken(photoData: ByteArray) {
        mPhotoData = photoData
        if (mShowPhotoPreview)
            previewAvailability(true)
        else {
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                openCameraOrFinish()
            }
        }

    }

    /**
     * With 3 stages, OK on stage 0 moves to stage 1, and OK there moves to stage 2, where
     * checkIfLastPhoto sets mLastPhoto. OK on stage 2 then finishes with RESULT_OK. Pressing More
     * on any stage reopens the camera on the same stage.
     */
    fun openCameraOrFinish() {
        if (mLastPhoto && !mMorePhotos)
            goHome(null)
        else
            openCamera()

        // The stage index does not advance after the last photo, because the activity is
        // finishing.
        if (!mMorePhotos && !mLastPhoto) {
            mCurrentStageNum++
            updateMainText()
            mOrdersLine?.updateNodeStatus()
        }
        checkIfLastPhoto()
        mMorePhotos = false
    }

    private fun checkIfLastPhoto() {
        // Uses size - 1 because the index is zero-based; with an empty stage list the check is
        // already true at index 0.
        if (mCurrentStageNum >= mStageDesc.size - 1) {
            mLastPhoto = true
            bindPreview.btnOkLand.text = getString(R.string.photo_preview_finish)
            bindPreview.btnOkPort.text = getString(R.string.photo_preview_finish)
        }
    }

    override fun rotateImageBtns(degrees: Float) {
        super.rotateImageBtns(degrees)

        mOrdersLine?.rotate(degrees)
        // At 0 or 180 degrees the portrait text is rotated by the full angle. Otherwise the
        // landscape text takes over, rotated by degrees - 90, so 90 gives 0 and 270 gives 180.
        when (degrees.toInt()) {
            0, 180 -> // Active - bottom
            {
                bindMain.mainTextPort.rotation = degrees
                bindMain.mainTextPort.visibility = View.VISIBLE
                bindMain.mainTextLand.visibility = View.INVISIBLE

            }
            else -> // Active - right|left
            {
                bindMain.mainTextPort.visibility = View.INVISIBLE
                bindMain.mainTextLand.visibility = View.VISIBLE
                bindMain.mainTextLand.rotation = degrees - 90
            }
        }
    }

    /**
     * Reports and shows the error, then closes with a cancelled result carrying the message.
     */
    override fun showErrorAndExit(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showErrorAlert(this, ex)
        goHome(ex)
    }

    override fun showError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showErrorAlert(this, ex)
    }

    /**
     * Goes through goBack, so an open preview returns to the camera instead of closing the screen.
     */
    override fun rawCameraFinish() {
        goBack()
        overridePendingTransition(R.anim.right_in, R.anim.left_out)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(STAGE_NUM, mCurrentStageNum)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        // Back while a preview is shown discards nothing; it only hides the preview and resumes
        // the camera.
        if (mPreviewIsShown)
            openCamera()
        else {
            selfFinish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    /**
     * With an exception, the result is RESULT_CANCELED with the message as an extra. Without one,
     * it is RESULT_OK with the saved paths.
     */
    private fun goHome(ex: Exception?) {
        if (ex != null) {
            val intent = Intent()
            intent.putExtra("com.valraria.weestimate.main.ui.camera_error", ex.message)
            setResult(RESULT_CANCELED, intent)
            finish()
        } else {
            selfFinish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    private fun selfFinish() {
        val intent = Intent()
        // Leaving early still returns RESULT_OK with whatever paths were saved so far, which may
        // be an empty list.
        intent.putExtra("com.valraria.weestimate.main.ui.saved_photo_path", mSavedPhotosPath)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun updateMainText() {
        // Past the end of the stage list, the text falls back to empty.
        val text = mStageDesc.getOrNull(mCurrentStageNum)?.fullDesc ?: ""
        bindMain.mainTextLand.text = text
        bindMain.mainTextPort.text = text
    }

    /**
     * Showing the preview goes through setPreviewOrientation, which makes the layer visible only
     * after the image is set.
     */
    private fun previewAvailability(showPreview: Boolean) {
        mPreviewIsShown = showPreview
        if (showPreview) {
            setPreviewOrientation()
        } else {
            bindPreview.root.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the preview, then lets RawCamera resume capturing.
     */
    private fun openCamera() {
        previewAvailability(false)
        continueTakingPhotos()
    }

    private fun setPreviewImage() {
        try {
            var samplingSize = 1
            if (camera != null) {
                // Integer ratio of picture width to preview width; for example, 4000 / 1000 gives
                // a sampling size of 4.
                samplingSize =
                    camera!!.parameters.pictureSize.width / bindPreview.imageViewPreview.measuredWidth
            }
            val bitmap = SharedCameraUtils.handleBitmapPreview(
                mPhotoData,
                samplingSize,
                this
            )
            // A bitmap that cannot be decoded is handled like Retry: the bytes are dropped and the
            // camera reopens.
            if (bitmap == null) {
                mPhotoData = null
                openCamera()
                return
            }

            val matrix = Matrix()
            // The preview is always rotated 90 degrees, whatever orientation the photo was taken
            // in; only the buttons follow the orientation.
            matrix.postRotate(90f)

            val rotatedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            bindPreview.imageViewPreview.setImageBitmap(rotatedBitmap)
            // The rotated copy is a separate bitmap, so the decoded source can be recycled once
            // the copy is set.
            bitmap.recycle()
            bindPreview.root.visibility = View.VISIBLE
        } catch (e: Exception) {
            showErrorAndExit(e)
        }
    }

    private fun setPreviewOrientation() {
        try {
            // The orientation picks which button set shows and whether it is flipped 180 degrees.
            // Any other value leaves the preview hidden with no buttons enabled.
            when (takenImageOrientation) {
                ScreenOrientation.PORTRAIT -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(true, false)
                }
                ScreenOrientation.LANDSCAPE -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(false, false)
                }
                ScreenOrientation.REVERSE_PORTRAIT -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(true, true)
                }
                ScreenOrientation.REVERSE_LANDSCAPE -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(false, true)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            showErrorAndExit(e)
        }
    }

    /**
     * Only the button set made visible is enabled, so taps never reach the hidden set.
     */
    private fun setPreviewBtnOrientation(showPortrait: Boolean, rotate: Boolean) {
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
        if (showPortrait) {
            bindPreview.portPreviewBtns.visibility = View.VISIBLE
            bindPreview.portPreviewBtns.rotation = if (rotate) 180f else 0f
            bindPreview.portPreviewBtns.animation = animation
            bindPreview.landPreviewBtns.visibility = View.INVISIBLE

            setPreviewBtnEnabled(true, false)
        } else {
            bindPreview.landPreviewBtns.visibility = View.VISIBLE
            bindPreview.landPreviewBtns.rotation = if (rotate) 180f else 0f
            bindPreview.landPreviewBtns.animation = animation
            bindPreview.portPreviewBtns.visibility = View.INVISIBLE

            setPreviewBtnEnabled(false, true)
        }
    }

    private fun setPreviewBtnEnabled(setPortraitEnabled: Boolean, setLandscapeEnabled: Boolean) {
        bindPreview.btnOkPort.isEnabled = setPortraitEnabled
        bindPreview.btnRetryPort.isEnabled = setPortraitEnabled
        bindPreview.btnMorePort.isEnabled = setPortraitEnabled

        bindPreview.btnOkLand.isEnabled = setLandscapeEnabled
        bindPreview.btnRetryLand.isEnabled = setLandscapeEnabled
        bindPreview.btnMoreLand.isEnabled = setLandscapeEnabled
    }

    companion object {
        private const val STAGES = "com.valraria.weestimate.main.stages"

        /**
         * Stages travel as a serializable extra that onCreate reads back under the same STAGES
         * key.
         */
        fun newIntent(context: Context, photoStages: ArrayList<StageDesc>): Intent =
            Intent(context, OrderedPhotos::class.java).apply {
                putExtra(STAGES, photoStages)
            }
    }
}
