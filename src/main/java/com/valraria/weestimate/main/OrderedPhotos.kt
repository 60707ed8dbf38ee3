/*
 * Runs a staged photo session for one stored estimate, moving through a list of stage descriptions
 * one photo at a time. onCreate loads the estimate and the stage list from the launching intent,
 * builds the stage indicator, text and preview views, and wires the preview buttons. The RawCamera
 * base hands each capture to photoIsTaken, which either shows a preview or saves at once; after
 * the base writes the file, finishPhotoSaving records it on the estimate, optionally runs
 * recognition once, and then advances or finishes through openCameraOrFinish. mCurrentStageNum,
 * mMorePhotos and mLastPhoto are shared by these steps and decide whether the stage advances. On
 * finishing, selfFinish turns the last recognition broadcast into a registration number for the
 * caller.
 */
package com.valraria.weestimate.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.databinding.OrderMainTextBinding
import com.valraria.weestimate.main.databinding.OrderPreviewBinding
import com.valraria.weestimate.main.helpers.CameraHelpers
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.service.RecognitionService
import com.valraria.weestimate.main.shared.SharedCameraUtils
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.ScreenOrientation
import com.valraria.weestimate.main.types.StageDesc
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.OrderElement
import com.valraria.weestimate.main.ui.RawCamera
import org.json.JSONArray
import java.util.ArrayList

class OrderedPhotos : RawCamera() {

    companion object {
        /**
         * NEED_RECOGNITION and STAGES are read from the launching intent, while
         * EXTRA_NEED_RECOGNITION is only used for saved instance state.
         */
        private const val NEED_RECOGNITION = "com.corbinhallett.weestimate.main.need_recognition"
        private const val STAGES = "com.corbinhallett.weestimate.main.stages"
        private const val EXTRA_NEED_RECOGNITION =
            "com.corbinhallett.weestimate.main.extra_need_recognition"

        /**
         * No stages extra is added here, so getStages falls back to ServerData.getPhotoStages.
         */
        fun newIntent(
            context: Context, estId: Long, needRecognition: Boolean = false
        ): Intent {
            return Intent(context, OrderedPhotos::class.java).apply {
                putExtra("com.corbinhallett.weestimate.main.ui.est_id", estId)
                putExtra(NEED_RECOGNITION, needRecognition)
            }
        }

        /**
         * stagesStr is expected to be a JSON array; an empty string or an empty array also falls
         * back to the default stage list.
         */
        fun newIntent(
            context: Context, estId: Long, stagesStr: String, needRecognition: Boolean = false
        ): Intent {
            return Intent(context, OrderedPhotos::class.java).apply {
                putExtra("com.corbinhallett.weestimate.main.ui.est_id", estId)
                putExtra(NEED_RECOGNITION, needRecognition)
                putExtra(STAGES, stagesStr)
            }
        }
    }

    /**
     * Set in setMainVariables; if that fails, onCreate assigns an empty UEstimate before
     * finishing.
     */
    private lateinit var mCurEst: UEstimate
    private val STAGE_NUM = "com.corbinhallett.weestimate.main.stage_num"
    private var mOrderElement: OrderElement? = null

    /**
     * Read from the "ShowPreview" setting, which defaults to true.
     */
    private var mShowPhotoPreview = false

    /**
     * Set by the More buttons so that one saved photo does not advance the stage;
     * openCameraOrFinish clears it again.
     */
    private var mMorePhotos = false
    /**
     * Set by checkLastPhoto once the index reaches the final stage and never cleared.
     */
    private var mLastPhoto = false
    /**
     * Zero-based index into stageDescs, restored from saved state after recreation.
     */
    private var mCurrentStageNum = 0
    /**
     * Bytes of the latest capture, cleared on retry or when the preview cannot be decoded.
     */
    private var mPhotoData: ByteArray? = null
    private var mPreviewIsShown = false
    private var mRegNumber = ""
    /**
     * Latest broadcast from the receiver, or null if none arrived; it is passed unchanged to
     * parseRecognition.
     */
    private var mRecognitionIntent: Intent? = null
    // Keeps RecognitionService's answer for the result parsed in selfFinish.
    private val mRecognitionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mRecognitionIntent = intent
        }
    }
    /**
     * One-shot flag: finishPhotoSaving clears it before the first recognition so later stages do
     * not trigger it again.
     */
    private var mNeedRecognition = true
    private var mPhotoPath = ""
    private var stageDescs = ArrayList<StageDesc>()

    private lateinit var bindMain: OrderMainTextBinding

    private lateinit var bindPreview: OrderPreviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered before any other setup and unregistered in onDestroy.
        registerReceiver(mRecognitionReceiver, IntentFilter(RecognitionService.RECOGNITION_NUMBER))
        try {
            // On failure the activity ends with RESULT_CANCELED and an internal_error message.
            if (!setMainVariables(savedInstanceState)) {
                mCurEst = UEstimate()
                goHome(Exception(getString(R.string.internal_error)))
                return
            }
            super.hideBackBtn()
            // The bindings must exist before updateMainText and clickHandlers touch them;
            // checkLastPhoto then relabels OK when only one stage exists.
            addViewToRoot()
            updateMainText()
            clickHandlers()
            checkLastPhoto()
        } catch (e: Exception) {
            goHome(e)
        }
    }

    //@return success
    private fun setMainVariables(savedInstanceState: Bundle?): Boolean {
        // Missing extras or an est_id of -1 fail setup, as does an id that HistoryX cannot find.
        val extras = intent.extras ?: return false
        mNeedRecognition = extras.getBoolean(NEED_RECOGNITION, false)
        val estId = extras.getLong("com.corbinhallett.weestimate.main.ui.est_id", -1L)
        if (estId == -1L) return false
        mCurEst = HistoryX.getEstimate(this, estId) ?: run {
            ExceptionHandler.sendException(this, Exception("Batch not found: $estId"))
            return false
        }
        mShowPhotoPreview = SettingTool.getBoolSetting(this, "ShowPreview", true)
        // Saved state replaces the intent's recognition flag and defaults to false, so a recreated
        // activity does not recognize unless the flag was still set.
        savedInstanceState?.also {
            mCurrentStageNum = it.getInt(STAGE_NUM, 0)
            mNeedRecognition = it.getBoolean(EXTRA_NEED_RECOGNITION, false)
        }
        // Stages load after the stage index is restored, because addViewToRoot uses both.
        getStages(extras)
        return true
    }

    private fun getStages(extras: Bundle) {
        try {
            // Any parse error is reported and control falls through to the default list.
            val jsonStages = extras.getString(STAGES, "")!!
            if (jsonStages.isNotEmpty()) {
                val jArray = JSONArray(jsonStages)
                if (jArray.length() > 0) {
                    stageDescs = ServerData.parsePhotoStages(this, jArray)
                    return
                }
            }
        } catch (e: Exception) {
            ExceptionHandler.sendException(this, e)
        }
        // Reached when the extra is missing, empty, "[]" or unparsable.
        stageDescs = ServerData.getPhotoStages(this)
    }

    private fun addViewToRoot() {
        // OrderElement takes a one-based stage number, so index 0 is passed as 1.
        mOrderElement = OrderElement(this, stageDescs, mCurrentStageNum + 1).apply {
            super.addView(this)
        }
        bindMain = OrderMainTextBinding.inflate(layoutInflater).also { bind ->
            super.addView(bind.root)
        }
        bindPreview = OrderPreviewBinding.inflate(layoutInflater).also { bind ->
            super.addView(bind.root)
        }
        // The preview stays hidden until a capture is ready.
        bindPreview.root.visibility = View.INVISIBLE
    }

    private fun clickHandlers() {
        // Both rows are disabled before saving so that a second tap cannot save the same bytes
        // twice; setPreviewBtnOrientation enables one row again on the next preview.
        val okClick: (View) -> Unit = {
            setPreviewBtnEnabled(setPortraitEnabled = false, setLandscapeEnabled = false)
            savePhoto()
        }
        bindPreview.btnOkLand.setOnClickListener { okClick(it) }
        bindPreview.btnOkPort.setOnClickListener { okClick(it) }

        // Same as OK, but the flag keeps the current stage for the next photo.
        val moreClick: (View) -> Unit = {
            mMorePhotos = true
            setPreviewBtnEnabled(setPortraitEnabled = false, setLandscapeEnabled = false)
            savePhoto()
        }
        bindPreview.btnMoreLand.setOnClickListener { moreClick(it) }
        bindPreview.btnMorePort.setOnClickListener { moreClick(it) }

        // Drops the capture and returns to the live camera without saving.
        val retryClick: (View) -> Unit = {
            mPhotoData = null
            openCamera()
        }
        bindPreview.btnRetryLand.setOnClickListener { retryClick(it) }
        bindPreview.btnRetryPort.setOnClickListener { retryClick(it) }
    }

    private fun savePhoto() {
        // A null path or missing photo bytes ends the session with the cannot_create_folder error.
        val path = MediaFile.createMediaPath(this, mCurEst)
        if (path == null || mPhotoData == null) {
            goHome(Exception(getString(R.string.cannot_create_folder)))
            return
        }
        // The path is kept for finishPhotoSaving, which the base class calls after writing the
        // file.
        mPhotoPath = path
        super.savePhoto(mPhotoData!!, mPhotoPath)
    }

    override fun photoIsTaken(photoData: ByteArray) {
        mPhotoData = photoData
        // With previews off, every capture is saved immediately as if OK were pressed.
        if (mShowPhotoPreview) {
            previewAvailability(true)
        } else {
            savePhoto()
        }
    }

    override fun finishPhotoSaving(ex: Exception?) {
        // A save error is reported and the session ends through selfFinish rather than with an
        // error result.
        ex?.also {
            ExceptionHandler.sendException(this, it)
            goHome()
            return
        }
        // The new media file is tagged with the current stage index; a null return skips the
        // tagging.
        mCurEst.addMediaFile(this, mPhotoPath)?.apply { stagesNumber = mCurrentStageNum }

        // The estimate is stored as UNSENT after every photo, so earlier photos persist if the
        // session ends early.
        HistoryX.saveEstimate(this, mCurEst, EstHistoryType.UNSENT)
        val stage = stageDescs.getOrNull(mCurrentStageNum)
        when {
            // Recognition runs only when the stage asks for it and the one-shot flag is still set;
            // recognizePhoto continues with openCameraOrFinish from its callback.
            stage != null && stage.needRecognition && mNeedRecognition -> {
                mNeedRecognition = false
                recognizePhoto()
            }
            else -> {
                openCameraOrFinish()
            }
        }
    }

    /**
     * Example with 3 stages: OK at index 0 opens the camera and moves to 1; OK at 1 moves to 2,
     * where checkLastPhoto sets mLastPhoto; OK at 2 ends the session, while More at 2 reopens the
     * camera on the same stage.
     */
    fun openCameraOrFinish() {
        if (mLastPhoto && !mMorePhotos) {
            goHome()
        } else {
            openCamera()
        }
        // The stage advances only after a plain OK on a non-final stage.
        if (!mMorePhotos && !mLastPhoto) {
            mCurrentStageNum++
            updateMainText()
            mOrderElement?.updateNodeStatus()
        }
        checkLastPhoto()
        mMorePhotos = false
    }

    private fun checkLastPhoto() {
        // With 3 stages, index 2 is last; with an empty list, size - 1 is -1, so index 0 already
        // counts as last.
        if (mCurrentStageNum >= stageDescs.size - 1) {
            mLastPhoto = true
            bindPreview.btnOkLand.text = getString(R.string.photo_preview_finish)
            bindPreview.btnOkPort.text = getString(R.string.photo_preview_finish)
        }
    }

    private fun recognizePhoto() {
        // The progress bar stays up until the recognition callback hides it and moves on.
        bindPreview.orderCameraProgressBar.visibility = View.VISIBLE
        CameraHelpers.startRecognition(this, mCurEst, false) {
            bindPreview.orderCameraProgressBar.visibility = View.GONE
            openCameraOrFinish()
        }
    }

    override fun rotateImageBtns(degrees: Float) {
        super.rotateImageBtns(degrees)
        mOrderElement?.rotate(degrees)
        // At 0 and 180 degrees the portrait text turns by the full angle; otherwise the landscape
        // text turns by degrees - 90, so 90 gives 0 and 270 gives 180.
        when (degrees.toInt()) {
            0, 180 -> {
                bindMain.mainTextPort.apply {
                    rotation = degrees
                    visibility = View.VISIBLE
                }
                bindMain.mainTextLand.visibility = View.INVISIBLE
            }
            else -> {
                bindMain.mainTextPort.visibility = View.INVISIBLE
                bindMain.mainTextLand.apply {
                    rotation = degrees - 90
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Errors reported here end the activity with RESULT_CANCELED, while showError only shows an
     * alert and keeps the session open.
     */
    override fun internalError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        goHome(ex)
    }

    override fun showError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showErrorAlert(this, ex)
    }

    /**
     * A finish requested by the camera base is handled like a back press.
     */
    override fun rawCameraFinish() {
        goBack()
        overridePendingTransition(R.anim.right_in, R.anim.left_out)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The boxed Int and Boolean are read back with getInt and getBoolean in setMainVariables.
        outState.putSerializable(STAGE_NUM, mCurrentStageNum)
        outState.putSerializable(EXTRA_NEED_RECOGNITION, mNeedRecognition)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mRecognitionReceiver)
    }

    /**
     * While a preview is shown, back discards it and returns to the camera instead of leaving.
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        if (mPreviewIsShown) {
            openCamera()
        } else {
            setResult(Activity.RESULT_FIRST_USER, Intent())
            selfFinish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    //@param ex fires onActivityResult with error message
    private fun goHome(ex: Exception? = null) {
        // With an exception the result carries its message and no recognition is parsed; without
        // one, selfFinish returns RESULT_OK.
        if (ex != null) {
            setResult(Activity.RESULT_CANCELED, Intent().apply {
                putExtra("com.valraria.weestimate.main.ui.camera_error", ex.message)
            })
            finish()
        } else {
            selfFinish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    private fun selfFinish() {
        try {
            // A parsing failure is reported, and mRegNumber keeps its previous value, empty by
            // default.
            mRegNumber = EstimateHelpers.parseRecognition(this, mRecognitionIntent, mCurEst)
        } catch (e: Exception) {
            ExceptionHandler.sendException(this, e)
        }

        Intent().apply {
            putExtra("com.valraria.weestimate.main.ui.reg_number", mRegNumber)
        }.also {
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    private fun updateMainText() {
        // An index past the end of the list shows empty text.
        val stageDesc = stageDescs.getOrNull(mCurrentStageNum)?.fullDesc ?: ""
        bindMain.mainTextLand.text = stageDesc
        bindMain.mainTextPort.text = stageDesc
    }

    private fun previewAvailability(showPreview: Boolean) {
        mPreviewIsShown = showPreview
        // Showing the preview only sets the flag here; setPreviewImage makes the view visible once
        // decoding succeeds.
        if (showPreview) {
            setPreviewOrientation()
        } else {
            bindPreview.root.visibility = View.INVISIBLE
        }
    }

    private fun openCamera() {
        // Hides the preview before the base class resumes capturing.
        previewAvailability(false)
        super.continueTakingPhotos()
    }

    private fun setPreviewOrientation() {
        try {
            // The capture orientation chooses the button row, and the reverse orientations flip
            // that row by 180 degrees; any other value leaves the preview as it is.
            when (super.getTakenImageOrientation()) {
                ScreenOrientation.PORTRAIT -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(true, false)
                }
                ScreenOrientation.REVERSE_PORTRAIT -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(true, true)
                }
                ScreenOrientation.LANDSCAPE -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(false, false)
                }
                ScreenOrientation.REVERSE_LANDSCAPE -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(false, true)
                }
                else -> return
            }
        } catch (e: Exception) {
            internalError(e)
        }
    }

    /**
     * Only the row that is made visible gets enabled, so hidden buttons cannot receive taps.
     */
    private fun setPreviewBtnOrientation(showPortrait: Boolean, rotate: Boolean) {
        val appContext = applicationContext
        val anim = AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
        if (showPortrait) {
            bindPreview.portPreviewBtns.apply {
                visibility = View.VISIBLE
                rotation = if (rotate) 180f else 0f
                animation = anim
            }
            bindPreview.landPreviewBtns.visibility = View.INVISIBLE
            setPreviewBtnEnabled(
                setPortraitEnabled = true,
                setLandscapeEnabled = false
            )
        } else {
            bindPreview.landPreviewBtns.apply {
                visibility = View.VISIBLE
                rotation = if (rotate) 180f else 0f
                animation = anim
            }
            bindPreview.portPreviewBtns.visibility = View.INVISIBLE
            setPreviewBtnEnabled(
                setPortraitEnabled = false,
                setLandscapeEnabled = true
            )
        }
    }

    private fun setPreviewImage() {
        try {
            // Downscale factor from the camera picture width to the preview width
            val inSampleSize = super.getCamera()?.parameters?.pictureSize?.run {
                width / bindPreview.imageViewPreview.measuredWidth
            } ?: 1
            val bm = SharedCameraUtils.handleBitmapPreview(mPhotoData, inSampleSize, this)
            // An undecodable capture is dropped, and the camera reopens without showing a preview.
            if (bm == null) {
                mPhotoData = null
                openCamera()
            } else {
                // The preview shows a copy rotated by 90 degrees, so the decoded source can be
                // recycled right after the copy is made.
                val matrix = Matrix().apply { postRotate(90f) }
                val orientedBitmap = Bitmap.createBitmap(
                    bm, 0, 0,
                    bm.width,
                    bm.height, matrix, true
                )
                bindPreview.imageViewPreview.setImageBitmap(orientedBitmap)
                bm.recycle()
                bindPreview.root.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            internalError(e)
        }
    }

    //enables button row depending on its orientation
    private fun setPreviewBtnEnabled(setPortraitEnabled: Boolean, setLandscapeEnabled: Boolean) {
        bindPreview.btnOkPort.isEnabled = setPortraitEnabled
        bindPreview.btnRetryPort.isEnabled = setPortraitEnabled
        bindPreview.btnMorePort.isEnabled = setPortraitEnabled

        bindPreview.btnOkLand.isEnabled = setLandscapeEnabled
        bindPreview.btnRetryLand.isEnabled = setLandscapeEnabled
        bindPreview.btnMoreLand.isEnabled = setLandscapeEnabled
    }

}
