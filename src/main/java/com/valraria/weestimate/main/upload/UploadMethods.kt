/*
 * Uploads an estimate's media, sends its metadata to the server and pushes it to an external
 * service, waiting on each step before returning. uploadAllMedia starts one UploadExecutor per
 * undamaged file, waits for all of them and returns their URLs, which sendMetaData puts into the
 * JSON it posts. sendMetaData stores the returned estId in curEst.serverId, and uploadFiles
 * refuses an id of -1. Credentials for the external services come from settings through
 * createRequestJson, shared by uploadFiles and checkCredentials.
 */
package com.valraria.weestimate.main.upload

import android.content.Context
import android.os.SystemClock
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.network.JsonTools
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.main.types.UEstimate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class UploadMethods {
    companion object {
        /**
         * Returns one URL per media file not marked damaged, in the same order as
         * curEst.mediaFiles, or an empty list when there are none. Blocks until every executor
         * stops uploading, and rethrows the first stored exception found while polling.
         */
        fun uploadAllMedia(context: Context, curEst: UEstimate, webUiCameraConfig:String = ""): ArrayList<String> {
            val isSlowConnection = SettingTool.getBoolSetting(context, "IsSlowConnection", false)
            val mediaFiles = curEst.mediaFiles.filter { !it.damagedFile }
            val amazonPath = getAmazonPath(context, curEst)
            val uploadExecutors = mutableListOf<UploadExecutor>()

            if (mediaFiles.isNotEmpty()) {
                for (mediaFile in mediaFiles) {
                    val uploadExecutor = UploadExecutor(context,webUiCameraConfig)

                    uploadExecutor.executePreUpload(mediaFile, amazonPath, curEst)

                    // On a normal connection each upload starts as soon as its executor is
                    // prepared. On a slow one, all executors are prepared first and then started
                    // one at a time by handleUploadsOnSlowConnection.
                    if (!isSlowConnection)
                        uploadExecutor.executeUpload()

                    uploadExecutors.add(uploadExecutor)
                }

                if (isSlowConnection)
                    handleUploadsOnSlowConnection(uploadExecutors)

                // Polls every 100 ms. With 3 executors of which 2 are done, uploadsFinished is 2,
                // not 3, so it sleeps and counts again from zero. A finished executor holding an
                // exception ends the wait at once by throwing.
                while (true) {
                    var uploadsFinished = 0

                    for (uploadExecutor in uploadExecutors) {
                        if (!uploadExecutor.isUploading()) {
                            if (uploadExecutor.exception != null) {
                                throw uploadExecutor.exception!!
                            }
                            uploadsFinished++
                        }
                    }

                    if (uploadsFinished == uploadExecutors.size)
                        break
                    else
                        SystemClock.sleep(100)
                }

                val urls = ArrayList<String>(mediaFiles.size)

                for (mediaFile in mediaFiles) {
                    urls.add(mediaFile.amazonUrl)
                    // Each URL is copied out and then cleared on the media file, so the returned
                    // list is the only place the result is kept.
                    mediaFile.amazonUrl = ""
                }

                return urls
            }

            return ArrayList()
        }

        /**
         * Handles the uploads in list order. Each one is started only if it has not started yet,
         * and the loop stays on it until isFinished before moving to the next, so only one
         * transfer runs at a time.
         */
        private fun handleUploadsOnSlowConnection(uploads: List<UploadExecutor>) {
            for (upload in uploads) {
                while (true) {
                    if (upload.isFinished) {
                        break
                    }

                    if (upload.isStarted)
                        continue

                    upload.executeUpload()
                }
            }
        }

        /**
         * Builds the batch JSON from settings, estimate fields, parsed vehicle data, logs, media
         * URLs, metadata and device info, then posts it to ReceiveBatch. Server data in the
         * response is saved through ServerData.
         */
        fun sendMetaData(context: Context, curEst: UEstimate, urls: List<String>) {
            val jObject = JSONObject()

            jObject.put("accountCode", SettingTool.getAccountCode(context))
            jObject.put("appPassword", SettingTool.getSetting(context, "AppPassword"))
            jObject.put("email", SettingTool.getSetting(context, "Email").trim())
            jObject.put("carReg", curEst.carRegNum)
            jObject.put("jobNum", curEst.jobNumber)
            jObject.put("notes", curEst.estMessage)
            jObject.put("apiVersion", "3")

            var vJson = JSONObject()

            // If vehicleData fails to parse, the exception is reported and vJson stays the empty
            // object, so the upload still goes ahead.
            try {
                if (curEst.vehicleData.isNotEmpty()) {
                    vJson = JsonTools.checkParseJson(curEst.vehicleData)
                } else vJson.put("info", "Empty vehicleData")
            } catch (e: Exception) {
                ExceptionHandler.sendException(context, e)
            }

            val eData = JSONObject()
            eData.put("vehicleData", vJson)
            eData.put("logs", curEst.logging)

            jObject.put("extraData", eData)

            val mediaUrls = JSONArray()

            for (url in urls) {
                mediaUrls.put(url)
            }

            jObject.put("mediaUrls", mediaUrls)
            // Uses the device's current time in day-month-year order with US locale digits.
            jObject.put("dateAdded", SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(Date()))

            //add metadata
            val metadata = JSONObject()

            for(i in curEst.metadata){
                metadata.put(i.key, i.value)
            }
            jObject.put("metadata", metadata)

            Helpers.fillDeviceInfo(jObject, context)

            val url = WeServerRequest.ReceiveBatch
            val response = WeServerRequest.httpPostJson(url, jObject.toString())

            // For this response the method always throws. The message says custom fields were
            // updated when the silent refresh succeeds, and that the internet connection is
            // missing when it does not.
            if (response.contains("MetaTpl not found")) {
                if (ServerData.updateServerDataSilent(context))
                    throw(Exception(context.getString(R.string.updated_custom_fields)))
                else
                    throw(Exception(context.getString((R.string.missing_internet_connection))))
            }

            val jResponse = JsonTools.checkParseJson(response)
            ServerData.extractAndSaveResponse(context, jResponse)

            // serverId is left unchanged when the response has no estId.
            if (jResponse.has("estId"))
                curEst.serverId = jResponse.getLong("estId")
        }

        /**
         * Sends the estimate to PartsTrader or, for any other type, to the Orm endpoints, then
         * waits for the server to report status 1.
         */
        fun uploadFiles(context: Context, type: ServiceExtType, estId: Long) {

            if(estId == -1L)
                throw Exception(context.getString(R.string.est_not_received))

            var uploadUrl = WeServerRequest.OrmUpload
            var statusUrl = WeServerRequest.OrmStatus

            if(type == ServiceExtType.PartsTrader ){
                uploadUrl = WeServerRequest.PtUpload
                statusUrl = WeServerRequest.PtStatus
            }

            // Fails before any network call when the username or password setting is empty.
            val uploadJson = createRequestJson(context, estId, type) ?: throw(Exception(context.getString(R.string.credentials_not_set)))

            Helpers.fillDeviceInfo(uploadJson, context)
            val response = WeServerRequest.httpPostJson(uploadUrl, uploadJson.toString())

            JsonTools.checkParseJson(response)

            // The range covers 20 attempts, each preceded by a 2-second sleep, so the timeout is
            // thrown after at least 40 seconds of waiting.
            for (j in 0..19) {

                //delay 2 seconds before another check, if upload is still processing
                //give up after 20 retries - awaiting upload
                Thread.sleep(2000)

                val statusResponse = WeServerRequest.httpPostJson(statusUrl, uploadJson.toString())
                val statusJson = JsonTools.checkParseJson(statusResponse)

                if (statusJson.getInt("status") == 1) {
                    return
                }
            }

            throw(Exception(context.getString(R.string.upload_timeout)))
        }

        /**
         * Returns false without a request when credentials are missing. Orm goes to OrmAuth and
         * every other type to PtAuth.
         */
        fun checkCredentials(context: Context, type: ServiceExtType): Boolean {
            val json = createRequestJson(context, 0, type) ?: return false
            val url = if(type == ServiceExtType.Orm) WeServerRequest.OrmAuth else WeServerRequest.PtAuth
            val response = WeServerRequest.httpPostJson(url, json.toString())

            if(type == ServiceExtType.PartsTrader){
                val jObj = JSONObject(response)

                // A PartsTrader error whose description contains the invalid-credentials text,
                // ignoring case, counts as false. Any other error result falls through to the next
                // check and is thrown with its description.
                if(jObj.getString("result") == "error" ) {
                    //{"result":"error","description":"Invalid UserName or Password"}
                    val description = jObj.getString("description")

                    if (description.contains("Invalid UserName or Password", true))
                        return false
                }
                if(jObj.getString("result") == "error" ) {
                    throw(Exception(jObj.getString("description")))
                }
            }

            // The response must also parse through checkParseJson, and its result field is read as
            // a boolean.
            val jObj = JsonTools.checkParseJson(response)

            return jObj.getBoolean("result")
        }

        /**
         * Orm uses the Orm setting keys, and every other type uses the PartsTrader keys.
         * UsePtTestUrl is true only for PartsTrader with that setting enabled. Returns null when
         * either credential setting is empty.
         */
        private fun createRequestJson(context: Context, estId: Long, type: ServiceExtType): JSONObject? {

            val usernameKey: String
            val passwordKey: String
            val usePtTestUrl: Boolean

            if(type == ServiceExtType.Orm){
                usernameKey = "OrmLogin"
                passwordKey = "OrmPassword"
                usePtTestUrl = false
            }
            else{
                usernameKey = "PartsTraderLogin"
                passwordKey = "PartsTraderPassword"
                usePtTestUrl = type == ServiceExtType.PartsTrader && SettingTool.getBoolSetting(context, "UsePtTestUrl", false)
            }

            val jsonObj = JSONObject()
            // Strips leading and trailing characters up to and including space, the same set
            // String.trim removes.
            jsonObj.put("AccountCode", SettingTool.getAccountCode(context).trim { it <= ' ' })
            jsonObj.put("UserName",  SettingTool.getSetting(context, usernameKey))
            jsonObj.put("Password", SettingTool.getSetting(context, passwordKey))
            jsonObj.put("EstimateId", estId)
            jsonObj.put("UsePtTestUrl", usePtTestUrl)

            return if (jsonObj.get("UserName") == "" || jsonObj.get("Password") == "") null else jsonObj
        }

        private fun getAmazonPath(context: Context, estimate: UEstimate) : String{
            // Forms "<account code with special characters replaced by _>/<estimate folder>/",
            // used as the storage prefix for every file of the estimate.
            return Helpers.replaceSpecialCharacters(SettingTool.getAccountCode(context),"_") + "/" + FileHelpers.getEstFolder(estimate) + "/"
        }
    }
}
