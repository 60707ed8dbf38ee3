/*
 * Uploads one stored estimate, named by the "EstId" extra, showing its summary and file count and
 * starting the upload at once; Send starts it again. UploadLogic drives the transfer and reports
 * back through the IUploaderUi methods here, which hand screen work to runOnUiThread so they can
 * be called from other threads. When UploadLogic needs credentials it launches the login screen
 * through startActivityResult. onActivityResult then either retries that one service or treats the
 * upload as done. Success saves the estimate to HISTORY, failure saves it to UNSENT with its retry
 * count raised, and each then opens its result screen.
 */
package com.valraria.weestimate.olddesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.FilterExceptions
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.ProgressHandler
import com.valraria.weestimate.olddesign.helpers.IUploaderUi
import com.valraria.weestimate.olddesign.logic.UploadLogic

import java.net.UnknownHostException

import org.apache.http.conn.ConnectTimeoutException

class UploadView : Activity(), IUploaderUi {

	/**
	 * When true, success ends the whole task with finishAffinity instead of opening SuccessView.
	 */
	private var openByBrowser: Boolean = false
	/**
	 * Set by UploadLogic through setLastEx; gotoIncomplete builds its error text from it and sends
	 * none while it is null.
	 */
	private var mLastEx: Exception? = null
	/**
	 * Assigned only after the estimate loads, so the click handlers and callbacks that use it are
	 * never set up on the failure paths.
	 */
	private lateinit var uploadLogic: UploadLogic

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if(resources.getString(R.string.screen_type) == "phone") {
			setContentView(R.layout.uploadview)
		}
		else {
			setContentView(R.layout.uploadview_tablet)
		}

		val currentActivity: Activity = this
		currentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

		// -1 is the default for a missing extra and sends control to the failure branch.
		val estId = intent.getLongExtra("EstId", -1)
		if (estId != -1L) {
			val estimate: UEstimate
			try {
				// A null estimate is turned into an exception so both load failures share
				// finishWithException.
				estimate = HistoryX.getEstimate(this, estId) ?: throw Exception("Estimate not found: $estId")
			} catch (e: Exception) {
				finishWithException(e)
				return
			}

			// The extra is read as Serializable and cast; when absent, openByBrowser stays false.
			if (getIntent().getSerializableExtra("OpenByBrowser") != null) {
				openByBrowser = (getIntent().getSerializableExtra("OpenByBrowser") as Boolean)
			}

			val progressHandler = ProgressHandler(this)
			uploadLogic = UploadLogic(this, this, progressHandler, estimate)
			// This fallback is shown when estToStr throws, and that exception is only logged as a
			// Warning.
			var buttonText = "Error in estimate to string process"

			try {
				buttonText = HistoryHelpers.estToStr(this, estimate, "SENDING")
			} catch (e: Exception) {
				ExceptionHandler.processException(this, e, LogLevel.Warning)
			}

			val btnEstimateDetail = findViewById<Button>(R.id.btnEstimateDetail)
			btnEstimateDetail.text = buttonText

			val numFiles = estimate.mediaFiles.size
			// For example, 3 media files give "Files : 3".
			val attachmentText = String.format("Files : %d", numFiles)
			val btnAttachment = findViewById<Button>(R.id.btnAttachement)
			btnAttachment.text = attachmentText

			// Handlers are wired before the first upload so Send and Home work while it runs.
			clickHandlers()
			uploadLogic.uploadMain()
		} else {
			finishWithException(Exception("UploadView: null estimate!"))
		}
	}

	private fun finishWithException(ex: Exception) {
		// A null exception message falls back to the internal_error string.
		GenHelpers.showToast(this, if (ex.message != null) ex.message!! else getString(R.string.internal_error))
		ExceptionHandler.processException(this, ex)

		val mainIntent = Intent(this, MainOldActivity::class.java)
		mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
		startActivity(mainIntent)
	}

	private fun clickHandlers() {
		val btnHome = findViewById<Button>(R.id.btnHome)
		btnHome.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				val mainIntent = Intent(this@UploadView, MainOldActivity::class.java)
				mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
				startActivity(mainIntent)
			}
		})

		val btnSend = findViewById<Button>(R.id.btnSend)
		btnSend.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				// Send runs the whole upload again for the same estimate.
				uploadLogic.uploadMain()
			}
		})
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// A cancelled credential screen still goes to gotoSuccess, saving the estimate to history
		// without that service upload.
		if (requestCode == UploadLogic.ptCredActivity) {
			if (resultCode == Activity.RESULT_OK) {
				uploadLogic.uploadToExtService(ServiceExtType.PartsTrader)
			}
			else {
				gotoSuccess()
			}
		}

		// Checked separately from the PartsTrader code; each request code triggers only its own
		// service.
		if (requestCode == UploadLogic.ormCredActivity) {
			if (resultCode == Activity.RESULT_OK) {
				uploadLogic.uploadToExtService(ServiceExtType.Orm)
			}
			else {
				gotoSuccess()
			}
		}
	}

	override fun gotoSuccess() {
		// vehicleData is cleared before the estimate is saved to history.
		uploadLogic.curEst.vehicleData = ""
		HistoryX.saveEstimate(this, uploadLogic.curEst, EstHistoryType.HISTORY)

		if (!openByBrowser) {
			val successIntent = Intent(this, SuccessView::class.java)
			successIntent.putExtra("EstId", uploadLogic.curEst.id)
			successIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			// Only the activity start is posted to the UI thread; the save above runs on the
			// calling thread.
			runOnUiThread(object : java.lang.Runnable {
				override fun run() {
					startActivity(successIntent)
				}
			})
		} else {
			finishAffinity()
		}
	}

	override fun gotoIncomplete() {
		// The retry count and fail flag are set before the save so the UNSENT copy records this
		// attempt.
		uploadLogic.curEst.incRetryNumber()
		uploadLogic.curEst.uploadFail = true
		HistoryX.saveEstimate(this, uploadLogic.curEst, EstHistoryType.UNSENT)

		val incompleteIntent = Intent(this, InCompleteView::class.java)
		if (mLastEx != null) {
			var temp: String
			// Empty filtered text gives the generic message; non-empty text from a connect timeout
			// or unknown host is replaced by the connection advice; anything else is shown as
			// filtered.
			temp = FilterExceptions.getUserException(this, mLastEx!!)
			if (temp.isEmpty()) {
				temp = "Exception during upload"
			}
			else {
				if ((mLastEx is ConnectTimeoutException) || (mLastEx is UnknownHostException)) {
					temp = "Send has failed due to poor wifi, cellular or internet connection, please resend from unsent files when connection is reestablished"
				}
			}
			incompleteIntent.putExtra("error_message", temp)
		}

		incompleteIntent.putExtra("EstId", uploadLogic.curEst.id)
		incompleteIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

		runOnUiThread(object : java.lang.Runnable {
			override fun run() {
				startActivity(incompleteIntent)
			}
		})
	}

	override fun setLastEx(ex: Exception) {
		mLastEx = ex
	}

	/**
	 * The request codes sent here come back to onActivityResult, which matches them against
	 * UploadLogic's two credential codes.
	 */
	override fun startActivityResult(intent: Intent, code: Int) {
		runOnUiThread(object : java.lang.Runnable {
			override fun run() {
				startActivityForResult(intent, code)
			}
		})
	}

	override fun showPtImage() {
		runOnUiThread {
			val imagePt = findViewById<ImageView>(R.id.imagePartsTrader)
			imagePt.visibility = View.VISIBLE
		}
	}

	/**
	 * Back is swallowed, so the user leaves through the Home button or the result screens.
	 */
	override fun onBackPressed() {}
}
