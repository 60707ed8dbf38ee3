/*
 * Shows one saved estimate while UploadLogic sends it, and routes the user by the outcome.
 * onCreate loads the estimate named by the "EstId" extra through HistoryX, builds UploadLogic with
 * this activity as its IUploaderUi, fills in the summary buttons and starts the upload.
 * UploadLogic reports back through the IUploaderUi callbacks: setLastEx records a failure,
 * gotoSuccess and gotoIncomplete save the estimate to the history or unsent list and open the next
 * screen, and startActivityResult opens credential screens whose results come back through
 * onActivityResult. The callbacks post their UI work with runOnUiThread, so they work when called
 * from any thread.
 */
package com.valraria.weestimate.olddesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FilterExceptions
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.main.ui.ProgressHandler
import com.valraria.weestimate.olddesign.databinding.UploadviewBinding
import com.valraria.weestimate.olddesign.helpers.IUploaderUi
import com.valraria.weestimate.olddesign.logic.UploadLogic
import org.apache.http.conn.ConnectTimeoutException
import java.net.UnknownHostException

class UploadViewActivity : AppCompatActivity(), IUploaderUi {

    private lateinit var uploadLogic: UploadLogic
    /**
     * Set from the "OpenByBrowser" extra; when true, success closes the task instead of opening
     * SuccessViewActivity.
     */
    private var openByBrowser = false
    /**
     * Holds the last failure passed to setLastEx; gotoIncomplete turns it into the message shown
     * to the user, and it stays null when none was reported.
     */
    private var mLastEx: Exception? = null

    private lateinit var bind: UploadviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        window.addFlags(keepOn)

        bind = UploadviewBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // -1 marks a missing extra; in that case the user is sent back to the main screen and no
        // upload starts.
        val estId = intent.getLongExtra("EstId", -1)
        if (estId == -1L) {
            finishWithException(Exception("UploadView: batch not found"))
            return
        }

        // A null result becomes an exception, so a missing estimate and a load error both go
        // through finishWithException.
        val curEst = try {
            HistoryX.getEstimate(this, estId) ?: throw Exception("Batch not found: $estId")
        } catch (ex: Exception) {
            finishWithException(ex)
            return
        }
        if (intent.getSerializableExtra("OpenByBrowser") != null) {
            openByBrowser = intent.getSerializableExtra("OpenByBrowser") as Boolean
        }

        // Must run before clickHandlers and uploadMain, which use uploadLogic; the callbacks also
        // read the estimate back through uploadLogic.curEst.
        this.uploadLogic = UploadLogic(this, this, ProgressHandler(this), curEst)

        // A failed summary is reported only as a warning and replaced by fixed text, so the upload
        // still starts.
        val estSDetail = try {
            HistoryHelpers.estToStr(this, curEst, "SENDING")
        } catch (ex: Exception) {
            ExceptionHandler.sendException(this@UploadViewActivity, ex, LogLevel.Warning)
            "Error in estimate to string process"
        }
        bind.btnEstimateDetail.text = estSDetail

        val filesCount = curEst.mediaFiles.size
        bind.btnAttachement.text = "Files : %d".format(filesCount)

        supportActionBar?.hide()
        clickHandlers()

        this.uploadLogic.uploadMain()
    }

    /**
     * Uses "Internal Error" when the exception has no message, then opens MainGenericActivity if
     * the "IsCustomMode" setting is true, otherwise MainRepairActivity, with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private fun finishWithException(ex: Exception) {
        GenHelpers.showToast(this@UploadViewActivity, ex.message ?: "Internal Error")
        ExceptionHandler.sendException(this@UploadViewActivity, ex)
        var intent = Intent(this@UploadViewActivity, MainRepairActivity::class.java)
        if (SettingTool.getBoolSetting(this@UploadViewActivity, "IsCustomMode", false))
            intent = Intent(this@UploadViewActivity, MainGenericActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    private fun clickHandlers() {
        bind.btnHome.setOnClickListener {
            var intent = Intent(this@UploadViewActivity, MainRepairActivity::class.java)
            if (SettingTool.getBoolSetting(this@UploadViewActivity, "IsCustomMode", false))
                intent = Intent(this@UploadViewActivity, MainGenericActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        bind.btnSend.setOnClickListener {
            // Runs the whole upload again with the same UploadLogic and estimate.
            uploadLogic.uploadMain()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK from the credential screen retries that service; any other result, such as
        // Cancel's RESULT_CANCELED, skips the service and ends as a success.
        if (requestCode == UploadLogic.PtCredActivity) {
            if (resultCode == Activity.RESULT_OK)
                uploadLogic.uploadToExtService(ServiceExtType.PartsTrader)
            else
                gotoSuccess()
        }

        if (requestCode == UploadLogic.OrmCredActivity) {
            if (resultCode == Activity.RESULT_OK)
                uploadLogic.uploadToExtService(ServiceExtType.Orm)
            else
                gotoSuccess()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {}

    /**
     * Clears vehicleData before saving under HISTORY; finishAffinity then closes this activity and
     * those below it with the same affinity.
     */
    override fun gotoSuccess() {
        uploadLogic.curEst.vehicleData = ""
        HistoryX.saveEstimate(this, uploadLogic.curEst, EstHistoryType.HISTORY)
        if (!openByBrowser) {
            val gotoView = Intent(this@UploadViewActivity, SuccessViewActivity::class.java)
            gotoView.putExtra("EstId", uploadLogic.curEst.id)
            gotoView.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            runOnUiThread { startActivity(gotoView) }
        } else {
            finishAffinity()
        }
    }

    /**
     * Increments the retry count and marks the failure before saving under UNSENT, so the estimate
     * can be sent again later.
     */
    override fun gotoIncomplete() {
        uploadLogic.curEst.incRetryNumber()
        uploadLogic.curEst.uploadFail = true
        HistoryX.saveEstimate(this, uploadLogic.curEst, EstHistoryType.UNSENT)
        val gotoView = Intent(this@UploadViewActivity, InCompleteView::class.java)
        mLastEx?.let {
            // An empty filtered message becomes "Exception during upload"; a non-empty one is
            // replaced by the connection notice for ConnectTimeoutException or
            // UnknownHostException and kept as it is otherwise. With no recorded exception, no
            // "error_message" extra is added.
            var errMsg = FilterExceptions.getUserException(this, it)
            if (errMsg.isEmpty())
                errMsg = "Exception during upload"
            else {
                when (it) {
                    is ConnectTimeoutException -> {
                        errMsg =
                            "Send has failed due to poor wifi, cellular or internet connection, please resend from unsent files when connection is reestablished"
                    }
                    is UnknownHostException -> {
                        errMsg =
                            "Send has failed due to poor wifi, cellular or internet connection, please resend from unsent files when connection is reestablished"
                    }
                }
            }
            gotoView.putExtra("error_message", errMsg)
        }
        gotoView.putExtra("EstId", uploadLogic.curEst.id)
        gotoView.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        runOnUiThread { startActivity(gotoView) }
    }

    override fun setLastEx(ex: Exception) {
        mLastEx = ex
    }

    override fun startActivityResult(intent: Intent, code: Int) {
        // The request code decides which branch of onActivityResult handles the result.
        runOnUiThread { startActivityForResult(intent, code) }
    }

    override fun showPtImage() {
        runOnUiThread { bind.imagePartsTrader.visibility = View.VISIBLE }
    }
}
