/*
 * A background worker that retries uploading unsent estimates while the IsAutoSend setting is on.
 * For each unsent estimate that failed, has retried at most twice and is at most two days old,
 * sendUnsent starts an asynchronous upload through BackgroundSend. It then polls that upload's
 * isUploadComplete flag every SleepTime milliseconds until the upload finishes or waitTime passes.
 * The upload callbacks save the estimate to history on success, or save it back as unsent with a
 * higher retry count on error. Any escaping exception is reported and fails the run.
 */
package com.valraria.weestimate.main.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.upload.UploadEstimate

import java.util.Date
import java.util.concurrent.TimeUnit

class AutoSendWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val context = applicationContext
        try {
            sendUnsent(context)
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
            return Result.failure()
        }
        return Result.success()
    }

    private fun sendUnsent(context: Context) {
        if (!SettingTool.getBoolSetting(context, "IsAutoSend", false))
        // Do not send if auto send is off
            return

        // Retry only failed estimates created in the last 2 days
        // and retried at most 2 times before

        val estimates = HistoryX.getEstimates(context, EstHistoryType.UNSENT)
        estimates.forEach { curEst ->
            if (curEst.uploadFail && curEst.retryNumber <= 2) {
                val diff = Date().time - curEst.createDate
                // Counts whole elapsed days, truncated: 71 hours gives 2 and passes the check,
                // while 72 hours gives 3 and is skipped.
                val days = (diff / TimeUnit.DAYS.toMillis(1)).toInt()
                if (days <= 2) {
                    val bgSend = BackgroundSend(context, curEst)
                    bgSend.sendEstimate()
                    var wait: Int = 0
                    // Polling keeps the uploads one at a time inside doWork. With 2000 ms sleeps
                    // and a 300000 ms limit, the loop breaks after 150 polls and moves on to the
                    // next estimate.
                    while (!bgSend.isUploadComplete) {
                        Thread.sleep(SleepTime.toLong())
                        wait += SleepTime
                        if (wait >= waitTime) {
                            val msg = "Sendservice: background send takes too much time"
                            ExceptionHandler.sendStringLog(context, msg, LogLevel.Error)
                            break
                        }
                    }
                }
            }
        }
    }

    inner class BackgroundSend(val context: Context, var mCurEst: UEstimate) {
        var isUploadComplete: Boolean = false

        fun sendEstimate() {
            val uploader = UploadEstimate(context)
            // Callback
            uploader.setResultlistener(object : UploadEstimate.OnUploadListener {
                override fun onSuccess() {
                    mCurEst.uploadFail = false
                    mCurEst.vehicleData = ""
                    HistoryX.saveEstimate(context, mCurEst, EstHistoryType.HISTORY)
                    isUploadComplete = true
                }

                override fun onError(ex: Exception) {
                    // This incremented count is what later excludes the estimate once it exceeds
                    // 2.
                    mCurEst.incRetryNumber()
                    HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)
                    isUploadComplete = true
                }
            })
            uploader.uploadMain(mCurEst)
        }
    }

    companion object {
        const val SleepTime = 2000

        // Wait for one upload at most 5 minutes
        private val WaitTime = TimeUnit.MINUTES.toMillis(5)

        internal val waitTime: Long
            get() = WaitTime
    }

}
