/*
 * Runs as a background IntentService that, when the network is available, goes through the stored
 * history estimates and asks the server for a job number for each one that still holds the
 * placeholder "000", is under five days old and has a server id. A reply with a real job number is
 * written into the estimate, which is then saved. If any estimate changed, one UPDATE_HISTORY
 * broadcast goes to the app's own package. Exceptions from the pass are reported through
 * ExceptionHandler rather than rethrown.
 */
package com.valraria.weestimate.main.service

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.JsonTools
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.UEstimate

import java.util.Date
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class HistoryService : IntentService("HistoryService") {
    companion object {
        
        /**
         * Action string of the broadcast sent after at least one estimate receives a job number;
         * receivers filter on this value.
         */
        const val UPDATE_HISTORY =  "com.valraria.weestimate.UPDATE_HISTORY"

        /**
         * Builds an explicit intent with no extras, since onHandleIntent never reads the intent it
         * gets.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, HistoryService::class.java)
        }
    }

    /**
     * An exception thrown inside the loop ends the whole pass, so estimates after the failing one
     * wait until the service is started again.
     */
    override fun onHandleIntent(intent: Intent?) {
        try {
            if (NetworkTools.isNetworkAvailable(this)) {
                updateJobAction()
            }
        } catch (e: Exception) {
            ExceptionHandler.sendException( this, e)
        }
    }

    private fun updateJobAction() {
        // Collects changes so that a single broadcast covers the whole pass instead of one
        // broadcast per estimate.
        var hasUpdatedEst = false
         for (est in HistoryX.getEstimates(this, EstHistoryType.HISTORY)) {
            // only estimates younger than 5 days are queried
            val isOldEnought = ((Date().time - est.createDate) / TimeUnit.DAYS.toMillis(1) >= 5)
            // Skips estimates that already have a job number, are five or more whole days old, or
            // were never uploaded (serverId -1). The age uses integer division, so an estimate 4
            // days 23 hours old counts as 4 and is still queried.
            if ((est.jobNumber != "000") || isOldEnought || (est.serverId == -1L))
                continue

            val response = sentRequest(est)
            // An empty reply means sentRequest caught and reported an exception, so this estimate
            // is left for the next run.
            if (response == "") {
                continue
            }
            
            val jsonRes = JsonTools.checkParseJson(response)
            // Because the default is "000", a missing key counts the same as "no job yet", and the
            // estimate stays pending for a later retry.
            val jobNum = JsonTools.getJsonString(jsonRes, "jobNum", "000")
            if (jobNum != "000") {
                hasUpdatedEst = true
                est.jobNumber = jobNum
                HistoryX.saveEstimate( this, est, EstHistoryType.HISTORY)
            }
        }

        if (hasUpdatedEst) {
            val broadcastJobNumberIntent = Intent(UPDATE_HISTORY)
            // Limits delivery of the broadcast to receivers inside the app's own package.
            broadcastJobNumberIntent.`package` = "com.valraria.weestimate"
            sendBroadcast(broadcastJobNumberIntent)
        }
    }

    /**
     * Posts the account code, the estimate's server record id and device info as JSON to the
     * GetJobNum endpoint. On any exception it reports the error and returns "", which
     * updateJobAction treats as "skip".
     */
    private fun sentRequest(est: UEstimate):String {
        try {
            val paramsJson = JSONObject()
            paramsJson.put("accCode", SettingTool.getAccountCode(this))
            paramsJson.put( "recordId", est.serverId )
            Helpers.fillDeviceInfo(paramsJson, this)
            return WeServerRequest.httpPostJson(WeServerRequest.GetJobNum, paramsJson.toString())
        } catch (e: Exception) {
            ExceptionHandler.sendException( this, e)
        }
        return ""
    }
}
