/*
 * Uploads an estimate on a background thread and reports each outcome through IUploaderUi and
 * ProgressHandler. uploadMain checks the network, encodes the files, saves the estimate as UNSENT,
 * uploads the media and metadata, then hands off to uploadToExtService when PartsTrader or ORM is
 * flagged. uploadToExtService runs a second thread. When both flags are set, PartsTrader goes
 * first and then calls itself for ORM. Missing credentials open a login screen with a request code
 * from the companion.
 */
package com.valraria.weestimate.olddesign.logic

import android.content.Context
import android.content.Intent
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.ProgressHandler
import com.valraria.weestimate.main.upload.UploadMethods
import com.valraria.weestimate.olddesign.SystemLoginActivity
import com.valraria.weestimate.olddesign.helpers.IUploaderUi

class UploadLogic(private val context: Context,
                  private val uploaderUi: IUploaderUi,
                  private val progress: ProgressHandler,
                  val curEst: UEstimate,
                  private val webUiCameraConfig: String = ""
) {

    fun uploadMain() {
        val uploadThread = Thread {

            var isWarning = false
            try {
                if(!NetworkTools.isNetworkAvailable(context)) {
                    isWarning = true
                    throw Exception("No network available!")
                }

                val encodeMsg = if(curEst.isScan) context.getString(R.string.encode_scan)
                else context.getString(R.string.encode_photos)

                progress.showProgress(encodeMsg)
                curEst.encodeFiles(context)
                // Saved as UNSENT before uploading, so an interrupted upload still leaves the
                // encoded estimate in history.
                HistoryX.saveEstimate(context, curEst, EstHistoryType.UNSENT)


                progress.showProgress(context.getString(R.string.upload_photos))
                val files = UploadMethods.uploadAllMedia(context, curEst, webUiCameraConfig)

                UploadMethods.sendMetaData(context, curEst, files)
                progress.dismissProgress()
                // PartsTrader takes priority. The ORM upload then follows from inside
                // uploadToExtService, so it is not started here.
                if(curEst.isPartsTraderUpload) {
                    uploadToExtService(ServiceExtType.PartsTrader)
                }
                else if(curEst.isOrmUpload) {
                    uploadToExtService(ServiceExtType.Orm)
                }
                else {
                    uploaderUi.gotoSuccess()
                }
            } catch (ex: Exception) {
                // No-network failures and the exact no-photos message are logged at warning level.
                // All other errors use the default level. Every failure ends on the incomplete
                // screen.
                if(ex.message == "Internal Error. No Photos." || isWarning)
                    ExceptionHandler.sendException(context, ex, LogLevel.Warning)
                else
                    ExceptionHandler.sendException(context, ex)
                progress.dismissProgress()
                // The exception is stored before navigating, so the incomplete screen can read it.
                uploaderUi.setLastEx(ex)
                uploaderUi.gotoIncomplete()
            }
        }
        uploadThread.start()
    }

    fun uploadToExtService(type: ServiceExtType) {

        // The chosen type sets both the image shown and the service name placed into the
        // ext_upload format string.
        if(type == ServiceExtType.PartsTrader) uploaderUi.showPtImage()

        var text = if(type == ServiceExtType.PartsTrader) "PartsTrader" else "ORM"
        text = String.format(context.getString(R.string.ext_upload), text)
        progress.showProgress(text)

        val ptOrmExtThread = Thread {
            try {
                if (UploadMethods.checkCredentials(context, type)) {
                    // Uploads for the estimate's serverId, which the main upload step has already
                    // filled in.
                    UploadMethods.uploadFiles(context, type, curEst.serverId)
                    progress.dismissProgress()
                    // This chains the ORM upload after PartsTrader. It starts a new thread and a
                    // new progress message.
                    if(curEst.isOrmUpload && type == ServiceExtType.PartsTrader) {
                        uploadToExtService(ServiceExtType.Orm)
                    }
                    else {
                        uploaderUi.gotoSuccess()
                    }
                }
                else {
                    progress.dismissProgress()
                    val intent = Intent(context, SystemLoginActivity::class.java)
                    // The service is passed by its ordinal, so the login screen depends on the
                    // order of ServiceExtType.
                    intent.putExtra("SystemType", type.ordinal)
                    // The request code tells the caller which service's credentials came back. The
                    // caller can then retry that upload.
                    val code = if (type == ServiceExtType.Orm) OrmCredActivity else PtCredActivity
                    uploaderUi.startActivityResult(intent, code)
                }
            } catch (ex: Exception) {
                ExceptionHandler.sendException(context, ex)
                progress.dismissProgress()
                uploaderUi.setLastEx(ex)
                uploaderUi.gotoIncomplete()
            }
        }

        ptOrmExtThread.start()
    }

    companion object {
        /**
         * Request codes are 100 for PartsTrader and 101 for ORM.
         */
        var PtCredActivity = 100
        var OrmCredActivity = 101
    }
}
