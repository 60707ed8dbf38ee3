/*
 * An Activity built on RawCameraNg that takes a single photo, saves it under the app files
 * directory and returns its path to the caller. The caller builds the launch intent with
 * newIntent, which stores a serialized CameraConfig; onCreate reads that config, sets the aspect
 * ratio and adds a text hint overlay. Callbacks registered with the base class drive the rest.
 * Rotation swaps the portrait and landscape hints. A taken photo is saved on a coroutine and then
 * the activity finishes with an OK result. Errors and back presses also end the activity.
 */
package com.valmeno.we_capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.webview.R
import com.valraria.weestimate.webview.databinding.CameraTextTwoSidesBinding
import com.valmeno.we_capture.helper.CameraToolsNg
import com.valmeno.we_capture.helper.Utils
import com.valmeno.we_capture.types.CameraConfig
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers

class SingleTakeCameraNg : RawCameraNg() {

    private lateinit var bindCameraText: CameraTextTwoSidesBinding
    private var mExitCamera = false
    private var mPhotoData: ByteArray? = null
    private var cameraConfig = CameraConfig()
    /**
     * Fixed once per instance from the current millis, so every photo this instance saves shares
     * one folder.
     */
    private var mSaveDirName = "photos_" + Date().time
    private val mSavedPhotosPath = java.util.ArrayList<String>()

    private var mPhotoPath = ""

    /**
     * These run in the constructor, before onCreate; the rotate handler reads the lateinit
     * bindCameraText, so it relies on onCreate having inflated the overlay first.
     */
    init {
        registerCallbacks(
            argOnRotate = { _, angle -> onImageBtnRotate(angle) },
            argOnPhotoIsTaken = { photoIsTaken(it)},
            argOnError = { handleError(it) },
            argOnRawCameraFinish = { goBack() }
        )
    }

    companion object {
        private const val CAMERACONFIG = "com.example.weestimate.main.CameraConfig"
        fun newIntent(context: Context, config:CameraConfig): Intent {
            val intent = Intent(context, SingleTakeCameraNg::class.java)
            intent.putExtra(CAMERACONFIG, config)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A missing extra or wrong type lands in the catch, which finishes with a cancelled
            // result carrying the exception message.
            cameraConfig =  intent.extras!!.getSerializable(CAMERACONFIG) as CameraConfig
            super.use4x3Ratio = cameraConfig.followAspectRatio
            bindCameraText = CameraTextTwoSidesBinding.inflate(layoutInflater)
            addView(bindCameraText.root)
            bind.btnBack.visibility = View.GONE
            bindCameraText.mainTextLand.text = cameraConfig.firstTakeText
            bindCameraText.mainTextPort.text = cameraConfig.firstTakeText
        }catch (ex: Exception) {
            selfFinish(ex)
        }
    }

    private suspend fun savePhoto() {
        val photoName = "${Date().time}.jpg"
        val folderPath = filesDir.absolutePath + "/" + mSaveDirName
        val folder = File(folderPath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        mPhotoPath = "$folderPath/$photoName"
        val localPhotoData: ByteArray = when (mPhotoData) {
            null -> throw Exception("Image data is empty")
            else -> mPhotoData!!
        }

        CameraToolsNg.saveFileAsync(localPhotoData, mPhotoPath)

        // Paths are kept relative to filesDir, e.g. "photos_1000/2000.jpg", while mPhotoPath holds
        // the absolute form.
        mSavedPhotosPath.add("$mSaveDirName/$photoName")
        CameraToolsNg.saveBackupPath(this, "$mSaveDirName/$photoName")
    }

    private fun onImageBtnRotate(angle: Float) {
        // The angle is truncated to an int. For 0 and 180 the portrait text turns by the angle.
        // Any other angle shows the landscape text turned by angle minus 90, so 90 gives 0 and 270
        // gives 180.
        when (angle.toInt()) {
            0, 180 -> {
                bindCameraText.mainTextPort.rotation = angle
                bindCameraText.mainTextPort.visibility = View.VISIBLE
                bindCameraText.mainTextLand.visibility = View.INVISIBLE
            }
            else -> {
                bindCameraText.mainTextPort.visibility = View.INVISIBLE
                bindCameraText.mainTextLand.visibility = View.VISIBLE
                bindCameraText.mainTextLand.rotation = angle -90
            }
        }
    }

    private fun photoIsTaken(photoData: ByteArray) {
        mPhotoData = photoData
        // The steps run in sequence inside one launch, so the OK result is only set after
        // savePhoto has returned.
        Utils.myLaunch(lifecycleScope, this, Dispatchers.Main) {
            savePhoto()
            super.startOrStopCamera(true)
            super.setIfCameraIsActive(true)
            selfFinish()
        }
    }

    /**
     * Reports the exception, shows an alert, then ends with a cancelled result.
     */
    private fun handleError(ex: Exception){
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showErrorAlert(this, ex)
        selfFinish(ex)
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun goBack(){
        selfFinish()
    }

    /**
     * With an exception the result is RESULT_CANCELED plus the message, with no custom animation.
     * Otherwise it is RESULT_OK plus the saved path list, using the down animations.
     */
    private fun selfFinish(ex: Exception? = null){
        if (ex != null){
            val resultIntent = Intent()
            resultIntent.putExtra("com.example.weestimate.main.ui.camera_error", ex.message)
            setResult(Activity.RESULT_CANCELED, resultIntent)
            finish()
        }else{
            val resultIntent = Intent()
            // The list is empty if the activity closes before any photo is saved, for example on
            // back.
            resultIntent.putExtra("com.valraria.weestimate.main.ui.saved_photo_path", mSavedPhotosPath)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
            overridePendingTransition(R.anim.down_in, R.anim.down_out)
        }
    }
}
