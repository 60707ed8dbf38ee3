/*
 * Uploads an estimate on a background thread: checks connectivity, encodes its media, saves it to
 * history as unsent, uploads the media, then sends metadata built with the returned media map. If
 * the estimate is flagged for PartsTrader or ORM, control passes to uploadToExtService, which does
 * PartsTrader first and chains to ORM when both flags are set, prompting for credentials through a
 * login dialog when none are stored. Results reach the caller on the UI thread through
 * OnUploadListener, and exceptions in either worker thread go to errorProcessing. Call
 * initProgress and set loginContext beforehand for progress and login prompts to appear.
 */
package com.valraria.weestimate.main.upload

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.LoginDialogFragment
import com.valraria.weestimate.main.ui.ProgressHandler
import org.jetbrains.anko.runOnUiThread

/**
 * This class uploads the Estimate to the desired Service and any external Services if needed
 */

class UploadEstimate(internal val mContext: Context) {
    /**
     * Once set it stays true for this instance, so later errors from the same object are also
     * logged as warnings.
     */
    private var mWarningError = false
    /**
     * When null, missing external credentials are skipped and success is reported instead of
     * prompting.
     */
    var loginContext: FragmentActivity? = null
    /**
     * Null unless initProgress is called; every use is null-safe, so the upload still runs without
     * a progress dialog.
     */
    var mProgress: ProgressHandler? = null
    var mListener: OnUploadListener? = null

    interface OnUploadListener {
        fun onSuccess()
        fun onError(ex: Exception)
    }

    fun setResultlistener(listener: OnUploadListener) {
        mListener = listener
    }

    fun initProgress() {
        mProgress = ProgressHandler(mContext)
    }

    //Initiate the Upload process
    fun uploadMain(curEst: UEstimate) {
        // Listener callbacks are posted back to the UI thread with runOnUiThread.
        Thread {
            try {

                //Check for Internet connection
                if (!NetworkTools.isNetworkAvailable(mContext)) {
                    // A missing connection is flagged so errorProcessing logs it as a warning
                    // rather than an error.
                    mWarningError = true
                    throw Exception(mContext.getString(R.string.missing_internet_connection))
                }

                //Encode all the stored media files
                var progMsg = if (!curEst.isScan) mContext.getString(R.string.encode_photos)
                else mContext.getString(R.string.encode_scan)
                mProgress?.showProgress(progMsg)
                // Encoding happens before the UNSENT save, so the stored history copy already
                // holds the encoded files.
                curEst.encodeFiles(mContext)

                //Save the encoded Estimate to Unsent
                HistoryX.saveEstimate(mContext, curEst, EstHistoryType.UNSENT)

                //Upload all the stored media files
                mProgress?.updateProgress(mContext.getString(R.string.upload_photos))
                // The map returned here is what sendMetaData needs to link the metadata to the
                // uploaded media.
                val mediaMap = UploadMethods.uploadAllMedia(mContext, curEst)

                //Send the final meta data for the Estimate
                UploadMethods.sendMetaData(mContext, curEst, mediaMap)

                //Upload to external Service if needed
                if (curEst.isPartsTraderUpload) {
                    // If both flags are set, only this branch runs; ORM is chained from
                    // uploadToExtService after PartsTrader finishes.
                    uploadToExtService(curEst, ServiceExtType.PartsTrader)
                }
                else if (curEst.isOrmUpload) {
                    uploadToExtService(curEst, ServiceExtType.Orm)
                }
                else {
                    mProgress?.dismissProgress()
                    mContext.runOnUiThread({ mListener?.onSuccess() })
                }

            } catch (e: Exception) {
                errorProcessing(curEst, e)
            }
        }.start()
    }

    //This upload files to the PartsTrader or ORM Services
    private fun uploadToExtService(curEst: UEstimate, type: ServiceExtType) {
        // The name only feeds the formatted progress and login strings.
        val serviceName = if (type == ServiceExtType.PartsTrader) "PartsTrader" else "ORM"
        mProgress?.showProgress(String.format(mContext.getString(R.string.ext_upload), serviceName))

        // A separate thread lets this be re-entered from the login callback and from its own
        // recursion without blocking the caller.
        Thread {
            try {

                //Check if ext Service credentials are available
                if (UploadMethods.checkCredentials(mContext, type)) {
                    UploadMethods.uploadFiles(mContext, type, curEst.serverId)

                    // Example: with both flags set, the PartsTrader call recurses here with Orm;
                    // that call fails this test and reports success.
                    if (curEst.isOrmUpload && type == ServiceExtType.PartsTrader) {
                        //Upload to ORM if there are two external Services
                        uploadToExtService(curEst, ServiceExtType.Orm)
                    }
                    else {
                        mProgress?.dismissProgress()
                        mContext.runOnUiThread({ mListener?.onSuccess() })
                    }
                }

                else if (loginContext != null) {
                    //Ask User for ext Service credentials
                    mProgress?.dismissProgress()
                    // After the user logs in, onLogin stores the credentials and calls
                    // uploadToExtService again, which repeats the credential check.
                    getLogin(curEst, type)
                }

                else {
                    //Credentials not available and could not be asked
                    mContext.runOnUiThread({
                        // The main upload has already succeeded, so missing external credentials
                        // are reported as success, not failure.
                        mProgress?.dismissProgress()
                        mListener?.onSuccess()
                    })
                }

            } catch (e: Exception) {
                errorProcessing(curEst, e)
            }
        }.start()
    }

    //Get the users External Service credentials
    private fun getLogin(curEst: UEstimate, type: ServiceExtType) {
        val serviceName = if (type == ServiceExtType.PartsTrader) "PartsTrader" else "ORM"
        val title = String.format(mContext.getString(R.string.login_ext), serviceName)
        val loginDialog = LoginDialogFragment.newInstance(title)

        loginDialog.setResultlistener(object : LoginDialogFragment.OnResultListener {
            override fun onLogin(login: String, password: String) {
                val isPt = (type == ServiceExtType.PartsTrader)
                val loginKey = if (isPt) "PartsTraderLogin" else "OrmLogin"
                val pwordKey = if (isPt) "PartsTraderPassword" else "OrmPassword"
                // Credentials are saved under per-service keys before the retry.
                SettingTool.setSetting(mContext, loginKey, login)
                SettingTool.setSetting(mContext, pwordKey, password)
                uploadToExtService(curEst, type)
            }
            override fun onCancel() {
                mContext.runOnUiThread({
                    GenHelpers.showToast(mContext, mContext.getString(R.string.ext_login_cancel))
                    // Cancelling only skips the external upload; the estimate itself was already
                    // sent.
                    mListener?.onSuccess()
                })
            }
        })

        // getLogin is reached only from the branch that checked loginContext is not null.
        loginDialog.showDialog(loginContext!!)
    }


    private fun errorProcessing(curEst: UEstimate, ex: Exception) {

        //Losing all photos is reported as a warning only
        if (ex.message == mContext.getString(R.string.lost_all_photos)) {
            mWarningError = true
        }

        if (!mWarningError) {
            ExceptionHandler.sendException(mContext, ex)
        }
        else {
            ExceptionHandler.sendException(mContext, ex, LogLevel.Warning)
        }

        mProgress?.dismissProgress()
        // Progress is dismissed before onError is delivered, so the listener sees no lingering
        // dialog.
        mContext.runOnUiThread({ mListener?.onError(ex) })
    }


}
