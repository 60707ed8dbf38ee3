/*
 * Camera screen for photographing a registration plate: it shows a rotated tooltip until the first
 * capture step, then starts recognition with a progress bar and continues to the base camera flow
 * when recognition calls back. A broadcast receiver, live between onCreate and onDestroy, keeps
 * the latest RecognitionService result, which overridableFinish parses into the registration
 * number returned to the caller as an OK result. mHideTooltip gates the flow: while false,
 * rotation and preview changes drive the tooltip; once true, they leave it alone and
 * openCameraOrFinish defers to the base class.
 */
package com.valraria.weestimate.main.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import com.valraria.weestimate.main.AltCamera
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.databinding.OrderMainTextBinding
import com.valraria.weestimate.main.databinding.PhotoPreviewBinding
import com.valraria.weestimate.main.helpers.CameraHelpers
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.service.RecognitionService

class RegistrationCamera : AltCamera() {
    /**
     * The preview layout starts hidden and both tooltip texts get the same string; only one of
     * them is shown at a time, chosen by orientation.
     */
    override fun addViewToRoot() {
        bindOrder = OrderMainTextBinding.inflate(layoutInflater)
        super.addView(bindOrder.root)
        bindPreview = PhotoPreviewBinding.inflate(layoutInflater)
        super.addView(bindPreview.root)
        bindPreview.root.visibility = View.GONE

        bindOrder.mainTextLand.text = getString(R.string.take_reg_text)
        bindOrder.mainTextPort.text = getString(R.string.take_reg_text)
        super.addViewToRoot()
    }

    private lateinit var bindOrder: OrderMainTextBinding
    private lateinit var bindPreview: PhotoPreviewBinding

    private var mRegNumber: String = ""
    private var mRecognitionIntent: Intent? = null
    // Keeps RecognitionService's answer for the result parsed in overridableFinish.
    private val mRecognitionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mRecognitionIntent = intent
        }
    }
    private var mRecognizeVehicle = false
    private var mHideTooltip = false
    private var mDegrees = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent?.getBooleanExtra(EXTRA_RECOGNIZE_VEHICLE, false) == true) {
            mRecognizeVehicle = true
        }
        registerReceiver(mRecognitionReceiver, IntentFilter(RecognitionService.RECOGNITION_NUMBER))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mRecognitionReceiver)
    }

    /**
     * A parse failure is reported and not rethrown, so the caller still gets RESULT_OK with the
     * number as it stood, initially an empty string.
     */
    override fun overridableFinish() {
        try {
            mRegNumber = EstimateHelpers.parseRecognition(this, mRecognitionIntent, curEst)
        } catch (e: Exception) {
            ExceptionHandler.sendException(this, e)
        }

        val data = Intent()
        data.putExtra(REG_NUMBER, mRegNumber)
        setResult(Activity.RESULT_OK, data)
        super.overridableFinish()
    }

    /**
     * The first call hides both tooltips, starts recognition and sets the flag so later calls go
     * straight to the base behaviour; the base step for this first call runs from the recognition
     * callback instead.
     */
    override fun openCameraOrFinish() {
        if (!mHideTooltip) {
            bindOrder.mainTextPort.visibility = View.GONE
            bindOrder.mainTextLand.visibility = View.GONE
            recognizePhoto()
            mHideTooltip = true
        } else {
            super.openCameraOrFinish()
        }
    }

    private fun recognizePhoto() {
        bindPreview.altCameraProgressBar.visibility = View.VISIBLE
        CameraHelpers.startRecognition(this, curEst, mRecognizeVehicle) {
            bindPreview.altCameraProgressBar.visibility = View.GONE
            super.openCameraOrFinish()
        }
    }

    override fun previewAvailability(showPreview: Boolean) {
        if (!mHideTooltip) {
            // Only 0 and 180 count as portrait; for example 90 shows the landscape text and hides
            // the portrait one, unless a preview is showing, which hides both.
            val portrait = mDegrees.toInt() == 0 || mDegrees.toInt() == 180
            bindOrder.mainTextPort.visibility = if (!showPreview && portrait) View.VISIBLE else View.INVISIBLE
            bindOrder.mainTextLand.visibility = if (!showPreview && !portrait) View.VISIBLE else View.INVISIBLE
        }
        super.previewAvailability(showPreview)
    }

    override fun rotateImageBtns(degrees: Float) {
        super.rotateImageBtns(degrees)
        mDegrees = degrees

        if (!mHideTooltip) {
            // Landscape text is turned back by 90, so 90 degrees gives it rotation 0 and 270 gives
            // 180; mDegrees is stored first for later preview changes.
            when (degrees.toInt()) {
                0, 180 -> {
                    bindOrder.mainTextPort.rotation = degrees
                    bindOrder.mainTextPort.visibility = View.VISIBLE
                    bindOrder.mainTextLand.visibility = View.INVISIBLE
                }
                else -> {
                    bindOrder.mainTextLand.rotation = degrees - 90
                    bindOrder.mainTextLand.visibility = View.VISIBLE
                    bindOrder.mainTextPort.visibility = View.INVISIBLE
                }
            }
        }
    }

    companion object {
        private const val EXTRA_RECOGNIZE_VEHICLE = "com.valraria.weestimate.main.ui.recognize_vehicle"
        const val REG_NUMBER = "com.valraria.weestimate.main.ui.reg_number"

        // Creates intent for this activity which includes the Estimate ID
        fun newIntent(context: Context, estId: Long, recognizeVehicle: Boolean = false): Intent {
            val i = Intent(context, RegistrationCamera::class.java)
            i.putExtra("com.valraria.weestimate.main.ui.est_id", estId)
            i.putExtra("com.valraria.weestimate.main.ui.smart_scan", false)
            i.putExtra(EXTRA_RECOGNIZE_VEHICLE, recognizeVehicle)
            return i
        }

        // Gets the Registration Number from the intent
        fun getRegNumber(data: Intent?): String {
            // A null intent and a missing extra both yield an empty string.
            if (data == null) return ""
            return data.getStringExtra(REG_NUMBER) ?: ""
        }
    }
}
