/*
 * Runs a staged photo capture on top of RawCameraNg: each stage shows its caption, the camera
 * delivers JPEG bytes to photoIsTaken, and the photo is previewed with OK, More and Retry buttons
 * laid out for the saved device orientation. OK and More save the bytes into one folder under
 * filesDir, then showCameraOrFinish advances the stage, stays on it for another shot, or returns
 * the relative paths of every saved photo to the caller. The callbacks registered in init connect
 * the base camera to this flow. Only the stage index survives activity recreation, and callers
 * build the launch intent with newIntent.
 */
package com.valmeno.we_capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import com.valmeno.we_capture.types.StageDesc
import com.valmeno.we_capture.ui.PhotoStageLine
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.util.Date

/**
 * Camera screen that takes photos stage by stage, showing a preview after each shot.
 */
class OrderedPhotosNg : RawCameraNg() {


    /**
     * Both bindings are inflated in addViewToRoot, which must run before any caption, label or
     * button code touches them.
     */
    private lateinit var bindPreview: OrderPreview2Binding

    private lateinit var bindCameraText: CameraTextTwoSidesBinding
    private var mStageDesc = arrayListOf<StageDesc>()  ///labels of the stages
    /**
     * Set once the current index reaches the last stage and never cleared, so from then on OK
     * finishes the screen.
     */
    private var mLastPhoto = false
    /**
     * Zero-based index into mStageDesc; PhotoStageLine is given this value plus one.
     */
    private var mCurrentStageNum = 0
    private var mOrdersLine: PhotoStageLine? = null
    private var mShowPhotoPreview = false
    private var mPreviewIsShown = false
    private var mPhotoData: ByteArray? = null
    /**
     * True only from a More click until the end of showCameraOrFinish, which keeps the current
     * stage for the next shot.
     */
    private var mMorePhotos = false //make sure to exit after 'last' photo
    private var mPhotoPath = ""
    /**
     * Built from epoch milliseconds when the instance is created; because onSaveInstanceState
     * stores only the stage index, a recreated activity gets a new folder name and an empty
     * mSavedPhotosPath.
     */
    private var mSaveDirName = "photos_" + Date().time
    private var mSavedPhotosPath = arrayListOf<String>()    //returned to the caller in finishActivity
    private val STAGE_NUM = "com.valraria.weestimate.main.stage_num"

    /**
     * The four lambdas route orientation changes, captured bytes, errors and back requests from
     * the base camera into this class.
     */
    init {
        registerCallbacks(
                { _, orientDegreesNow -> this.onImageBtnRotate(orientDegreesNow) },
                { photoIsTaken(it) },
                { handleError(it) },
                { goBack() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A launch without extras throws here, and the catch below reports the error and
            // finishes.
            val extras = intent.extras!!
            // Always true at this point, so photoIsTaken takes its preview branch.
            mShowPhotoPreview = true
            if (savedInstanceState != null) {
                mCurrentStageNum = savedInstanceState.getInt(STAGE_NUM, 0)
            }
            mStageDesc = extras.getSerializable(STAGES) as ArrayList<StageDesc>
            use4x3Ratio = extras.getBoolean(USE4x3RATIO)

            bind.btnBack.setVisibility(View.GONE)  //hide back button on main screen
            addViewToRoot()
            updatePhotoStageText()
            clickHandlers()
            // With a single stage, index 0 is already the last, so the OK buttons read finish from
            // the first shot.
            updateLabelIfLastPhoto()

        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun addViewToRoot() {

        mOrdersLine = PhotoStageLine(this, mStageDesc, mCurrentStageNum + 1)
        addView(mOrdersLine!!)
        bindCameraText = CameraTextTwoSidesBinding.inflate(layoutInflater)
        addView(bindCameraText.root)
        //preview portrait/landscape buttons and image preview
        bindPreview = OrderPreview2Binding.inflate(layoutInflater)
        addView(bindPreview.root)

        // The preview overlay stays hidden until a photo has been taken.
        bindPreview.root.setVisibility(View.INVISIBLE)
    }

    private fun clickHandlers() {
        //CLICK HANDLERS
        val onOkBtnClick = {view: View ->
            setPreviewBtnEnabled(setPortraitEnabled = false, setLandscapeEnabled = false)  //false disable both portrait/landscape
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                showCameraOrFinish()
            }
        }
        bindPreview.btnOkLand.setOnClickListener(onOkBtnClick)
        bindPreview.btnOkPort.setOnClickListener(onOkBtnClick)

        // The flag is set before saving so that showCameraOrFinish keeps the stage instead of
        // advancing.
        val onMoreBtnClick = { view: View ->
            mMorePhotos = true
            setPreviewBtnEnabled(setPortraitEnabled = false, setLandscapeEnabled = false)
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                showCameraOrFinish()
            }
        }
        bindPreview.btnMoreLand.setOnClickListener (onMoreBtnClick)
        bindPreview.btnMorePort.setOnClickListener  (onMoreBtnClick)

        // Retry drops the bytes and reactivates the camera without saving; the stage index is
        // unchanged.
        val onRetryBtnClick = { view: View->
            mPhotoData = null
            showHidePreview(false)
            super.setIfCameraIsActive(true) //startCamera

        }
        bindPreview.btnRetryLand.setOnClickListener(onRetryBtnClick)
        bindPreview.btnRetryPort.setOnClickListener(onRetryBtnClick)
    }

    /**
     * Example with three stages: OK at index 1 moves to index 2, and updateLabelIfLastPhoto then
     * marks it last. More at index 2 saves, stays, and clears the flag. The next OK at index 2
     * finishes.
     */
    internal fun showCameraOrFinish() {
        if ( mLastPhoto && !mMorePhotos) {  //last photo and no more photos requested: exit
            finishActivity()
        } else {
            showHidePreview(false)
            super.setIfCameraIsActive(true) //startCamera
            // The !mLastPhoto guard keeps the index from moving past the final stage when OK is
            // tapped on it after More.
            if (!mMorePhotos && !mLastPhoto) { //move to the next stage
                mCurrentStageNum++
                this.updatePhotoStageText()
                mOrdersLine?.updateNodeStatus()
            }
            updateLabelIfLastPhoto()
            mMorePhotos = false
        }
    }

    internal suspend fun savePhoto() {
        // The name combines epoch milliseconds with the stage index, so several shots of one stage
        // get distinct names.
        val photoFileName = Date().time.toString() + "_" + mCurrentStageNum + ".jpg"
        val photoDirPath = filesDir.absolutePath + "/" + mSaveDirName
        val dirFile = File(photoDirPath)
        if (!dirFile.exists()) { dirFile.mkdirs() }
        mPhotoPath = "$photoDirPath/$photoFileName"
        // Missing bytes raise an exception before any path is recorded.
        if (mPhotoData != null)
            CameraToolsNg.saveFileAsync(mPhotoData!!, mPhotoPath )
        else throw(Exception("Image data is empty"))
        // The path is relative to filesDir, and the caller receives it through finishActivity.
        mSavedPhotosPath.add("$mSaveDirName/$photoFileName") //relative path of the saved photo
        CameraToolsNg.saveBackupPath(this, "$mSaveDirName/$photoFileName")  //add to previous paths on persistent storage
    }

    private fun photoIsTaken(photoData: ByteArray) {

        mPhotoData = photoData

        if (mShowPhotoPreview) {
            showHidePreview(true)
            // The base camera's startOrStopCamera(true) is posted to the main looper 400 ms after
            // the preview is requested.
            Handler(Looper.getMainLooper()).postDelayed({ super.startOrStopCamera(true) }, 400)
        } else {
            // Without preview, the photo is saved at once and the flow goes straight to the next
            // stage or finishes.
            Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
                savePhoto()
                super.startOrStopCamera(true)
                super.setIfCameraIsActive(true)
                showCameraOrFinish()
            }
        }
    }

    private fun handleError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showErrorAlert(this, ex)
        // After an error the screen still returns RESULT_OK with whatever paths were saved so far.
        finishActivity()
    }

    private fun updateLabelIfLastPhoto() {
        // With three stages this is true once the index is 2 or more; an empty list gives size - 1
        // = -1, so it is true from the start.
        if (mCurrentStageNum >= mStageDesc.size - 1) {
            mLastPhoto = true

            bindPreview.btnOkLand.setText( getString(R.string.photo_preview_finish) )
            bindPreview.btnOkPort.setText( getString(R.string.photo_preview_finish) )
        }
    }

    private fun updatePhotoStageText() {  //caption with photo live preview
        // getOrNull gives an empty caption when the index is past the end or the list is empty.
        val c = mStageDesc.getOrNull(mCurrentStageNum)?.fullDesc ?: ""
        bindCameraText.mainTextLand.text = c
        bindCameraText.mainTextPort.text = c
    }

    /**
     * Showing delegates to setPreviewOrientation, whose setPreviewImage makes the overlay visible;
     * goBack reads mPreviewIsShown to decide what back does.
     */
    private fun showHidePreview(showPreview: Boolean) {
        mPreviewIsShown = showPreview
        if (showPreview) {
            setPreviewOrientation()
        } else {
            bindPreview.root.setVisibility(View.INVISIBLE)
        }
    }

    private fun setPreviewBtnEnabled(setPortraitEnabled: Boolean, setLandscapeEnabled: Boolean) {
        bindPreview.btnOkPort.setEnabled(setPortraitEnabled)
        bindPreview.btnRetryPort.setEnabled(setPortraitEnabled)
        bindPreview.btnMorePort.setEnabled(setPortraitEnabled)
        bindPreview.btnOkLand.setEnabled(setLandscapeEnabled)
        bindPreview.btnRetryLand.setEnabled(setLandscapeEnabled)
        bindPreview.btnMoreLand.setEnabled(setLandscapeEnabled)
    }

    private fun setPreviewImage() {  ///show preview of the taken photo
        try {
            val cameraImageData = SharedCameraUtils.handleBitmapPreview(mPhotoData, 4, this)
            // If no preview bitmap can be made, the photo is discarded and the overlay closed.
            if (cameraImageData == null) {
                mPhotoData = null
                showHidePreview(false)
                return
            }

            val rotatedPreviewImage = CameraToolsNg.rotatePreviewImage(cameraImageData)
            bindPreview.imageViewPreview.setImageBitmap(rotatedPreviewImage)
            cameraImageData.recycle()

            bindPreview.root.setVisibility(View.VISIBLE)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The Int is boxed as a Serializable Integer, which the getInt call in onCreate reads
        // back.
        outState.putSerializable(STAGE_NUM, mCurrentStageNum)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes the preview first, otherwise leaves the screen
        goBack()
    }

    private fun goBack() {
        // Back during preview only hides the overlay; unlike Retry it does not call
        // setIfCameraIsActive or clear mPhotoData.
        if (mPreviewIsShown) {
            showHidePreview(false)
        } else {
            finishActivity()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }

    private fun finishActivity() {
        val i = Intent()
        // The caller reads the list of relative paths under this key, and the result is RESULT_OK
        // on every exit path.
        i.putExtra("com.valraria.weestimate.main.ui.saved_photo_path", mSavedPhotosPath)
        setResult(Activity.RESULT_OK, i)
        finish()
        overridePendingTransition(R.anim.down_in, R.anim.down_out)
    }

    private fun onImageBtnRotate(degrees: Float) {
        mOrdersLine?.rotate(degrees)

        // 0 and 180 use the portrait caption rotated by that angle. Every other value uses the
        // landscape caption rotated by degrees - 90, so 90 gives 0 and 270 gives 180.
        when(degrees.toInt()) {
            0, 180 ->  {
                bindCameraText.mainTextPort.rotation = degrees
                bindCameraText.mainTextPort.visibility = View.VISIBLE
                bindCameraText.mainTextLand.visibility = View.INVISIBLE
            }
            else ->  {
                bindCameraText.mainTextLand.rotation = degrees - 90 //some rotation difference between right/left landscape
                bindCameraText.mainTextPort.visibility = View.INVISIBLE
                bindCameraText.mainTextLand.visibility = View.VISIBLE
            }
        }
    }

    private fun setPreviewOrientation() {  ///paired with setPreviewImage()
        try {
            // Per the inline labels, 0 and 2 use portrait buttons, upright and turned 180°, while
            // 1 and 3 use landscape buttons, upright and turned 180°. Any other value shows
            // nothing, leaving the overlay invisible while mPreviewIsShown is true.
            when (super.orientListen.savedOrientation) {
                0 -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(true, false)
                } //TOP
                1 -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(false, false)
                } //RT
                2 -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(true, true)
                } //BOT
                3 -> {
                    setPreviewImage()
                    setPreviewBtnOrientation(false, true)
                } //LT
                else -> {
                }
            }
        } catch (e: Exception) { handleError(e) }
    }

    private fun setPreviewBtnOrientation(showPortrait: Boolean, rotate: Boolean) {
        // get the fading animation
        val fadeIn = AnimationUtils.loadAnimation(this.applicationContext, R.anim.fade_in)

        // Only the visible button set is enabled, so taps on the hidden set have no effect.
        if (showPortrait) {
            bindPreview.portPreviewBtns.setVisibility(View.VISIBLE)
            bindPreview.portPreviewBtns.setRotation(if (rotate) 180f else 0f)
            bindPreview.portPreviewBtns.setAnimation(fadeIn)
            bindPreview.landPreviewBtns.setVisibility(View.INVISIBLE)
            setPreviewBtnEnabled(setPortraitEnabled = true, setLandscapeEnabled = false)
        } else {
            bindPreview.landPreviewBtns.setVisibility(View.VISIBLE)
            bindPreview.landPreviewBtns.setRotation(if (rotate) 180f else 0f)
            bindPreview.landPreviewBtns.setAnimation(fadeIn)
            bindPreview.portPreviewBtns.setVisibility(View.INVISIBLE)
            setPreviewBtnEnabled(setPortraitEnabled = false, setLandscapeEnabled = true)
        }
    }

    private val rootViewGroup: ViewGroup
        get() { return bind.cameraMainLayout }

    companion object {
        private val STAGES = "com.valraria.weestimate.main.stages"
        private val USE4x3RATIO = "com.valraria.weestimate.main.use4x3Ratio"

        /**
         * The extra keys match the ones onCreate reads, and the stage list must be non-null for
         * its cast there to succeed.
         */
        fun newIntent(context: Context, use4x3Ratio: Boolean, photoStages: ArrayList<StageDesc>): Intent {
            return Intent(context, OrderedPhotosNg::class.java).apply {
                putExtra(STAGES, photoStages)
                putExtra(USE4x3RATIO, use4x3Ratio)
            }
        }
    }

}
