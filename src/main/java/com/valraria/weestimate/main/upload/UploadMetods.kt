/*
 * Uploads an estimate's media files, then its metadata, and asks the server to pass the estimate
 * on to an external service. uploadAllMedia runs UploadExecutor uploads from a stack, at most 15
 * at once, polls them every 200 ms, and returns each file's amazonUrl. That list fits the urls
 * parameter of sendMetaData, which posts the urls with account settings and estimate fields and
 * may store the returned estId in curEst.serverId. uploadFiles and checkCredentials both build
 * their credential request through createRequestJson. Every public method blocks the calling
 * thread with network calls and sleeps.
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
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.main.types.UEstimate
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UploadMetods {

    companion object {

        /**
         * Returns urls in the order of the filtered file list, not in completion order, and clears
         * each amazonUrl afterwards. Damaged files are left out, so the list can be shorter than
         * mediaFiles. With no files the key check still runs, no executor starts, the loop ends on
         * its first pass and an empty list is returned.
         */
        @Throws(Throwable::class)
        fun uploadAllMedia(context: Context, curEst: UEstimate): ArrayList<String> {

            //skipping damaged files
            val filesToUpload = curEst.mediaFiles.filter {file -> !file.damagedFile}

            //checking if we can get amazon keys
            if (!checkAmazonKeys(context))
                // The keys are checked before any upload starts, so missing keys fail the call
                // without any network work.
                throw Exception(context.getString(R.string.can_not_get_keys))

            val urls = ArrayList<String>(filesToUpload.size)

            //creating executors list
            val executorsToLaunch = filesToUpload.toCollection(Stack<MediaFile>())
            //no more than 15 uploads run at once
            val initialCount = Math.min(15, executorsToLaunch.size)
            val runningNow      = ArrayList<UploadExecutor>(initialCount)
            // Executors started while runningNow is being iterated are collected here and merged
            // after the scan, because adding to runningNow during iteration would break its
            // iterator.
            val newReadyToStart = ArrayList<UploadExecutor>()

            val amazonPath = getAmazonPath(context, curEst)

            //run initial N uploads
            for (i in 0 until initialCount) {
                //creating new uploader and starting upload
                val executor = UploadExecutor(context)
                // pop takes from the top of the stack, so files start in reverse list order: with
                // 20 files, files 20 down to 6 start here and files 5 down to 1 start as slots
                // free up.
                val mf = executorsToLaunch.pop()
                executor.executeUpload(mf, amazonPath, curEst)
                runningNow.add(executor)
            }

            //every time check and start new uploads
            while (true) {
                val iterator = runningNow.iterator()
                while (iterator.hasNext()) {
                    val executor = iterator.next()
                    if (!executor.isUploading) {
                        // The first failed executor ends the whole batch by rethrowing its
                        // exception, and the other executors are not waited on.
                        if (executor.exception != null)
                            throw executor.exception!!
                        iterator.remove()
                        //skipping the case when no more uploads left in stack
                        if (executorsToLaunch.isEmpty())
                            // When the stack is empty the finished executor is only dropped, so
                            // runningNow shrinks until it is empty.
                            continue
                        //creating new uploader and starting upload
                        val exec = UploadExecutor(context)
                        val mf = executorsToLaunch.pop()
                        exec.executeUpload(mf, amazonPath, curEst)
                        newReadyToStart.add(exec)
                    }
                }
                //start new uploaders
                runningNow.addAll(newReadyToStart)
                newReadyToStart.clear()
                // New executors are merged before this check, so the loop ends only when the stack
                // is empty and every executor has finished.
                if (runningNow.size == 0)
                    break
                //sleeping to reduce cpu usage
                SystemClock.sleep(200)
            }

            //writing urls
            for (f in filesToUpload) {
                urls.add(f.amazonUrl)
                f.amazonUrl = ""
            }

            return urls
        }

        @Throws(Throwable::class)
        fun sendMetaData(context: Context, curEst: UEstimate, urls: List<String>) {
            val json = JSONObject()
            json.put("accountCode", SettingTool.getAccountCode(context))
            json.put("appPassword", SettingTool.getSetting(context, "AppPassword"))
            val email = SettingTool.getSetting(context, "Email")
            json.put("email", email.trim())
            json.put("carReg", curEst.carRegNum)
            json.put("jobNum", curEst.jobNumber)
            json.put("notes", curEst.estMessage)
            json.put("apiVersion", "3")

            //parsing vehicle info and adding it as extra data
            var vehicleJson = JSONObject()
            // If parsing throws, the error goes to ExceptionHandler and the request still goes out
            // with vehicleJson left as an empty object.
            try {
                if (curEst.vehicleData.isNotEmpty())
                    vehicleJson = JsonTools.checkParseJson(curEst.vehicleData)
                else {
                    vehicleJson.put("info", "Empty vehicleData")
                }
            } catch (e: Exception) {
                ExceptionHandler.processException(context, e)
            }
            val extraJson = JSONObject()
            extraJson.put("vehicleData", vehicleJson)
            extraJson.put("logs", curEst.logging)
            json.put("extraData", extraJson)

            //adding urls
            val arrayUrls = JSONArray()
            for (url in urls)
                arrayUrls.put(url)
            json.put("mediaUrls", arrayUrls)
            //creating meta info
            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
            json.put("dateAdded", sdf.format(Date()))
            val metadataObj = JSONObject()
            for ((key, value) in curEst.metadata)
                metadataObj.put(key, value)
            json.put("metadata", metadataObj)
            //adding additional system info
            Helpers.fillDeviceInfo(json, context)
            val str1 = json.toString()
            val serverResponse = WeServerRequest.httpPostJson(WeServerRequest.receiveBatch, str1)

            // This text is checked before the JSON is parsed. Server data is refreshed, and the
            // call throws in both cases, with a message that depends on whether the refresh
            // succeeded, so the caller has to send again.
            if (serverResponse.contains("MetaTpl not found")) {
                if (ServerData.updateServerData(context, false))
                    throw Exception(context.getString(R.string.updated_custom_fields))
                else
                    throw Exception(context.getString(R.string.missing_internet_connection))
            }

            val respJson = JsonTools.checkParseJson(serverResponse)
            ServerData.extractAndSaveResponse(context, respJson)

            //trying to get estimate id
            if (respJson.has("estId"))
                curEst.serverId = respJson.getLong("estId")
        }

        @Throws(IOException::class, InterruptedException::class, JSONException::class)
        fun uploadFiles(context: Context, type: ServiceExtType, estId: Long) {
            // -1 is rejected before any request is made, with an est_not_received message.
            if (estId == (-1).toLong()) throw Exception(context.getString(R.string.est_not_received))

            val uploadUrl: String
            val statusUrl: String
            // Any type other than PartsTrader uses the Orm endpoints.
            if (type == ServiceExtType.PartsTrader) {
                uploadUrl = WeServerRequest.ptUpload
                statusUrl = WeServerRequest.ptStatus
            } else {
                uploadUrl = WeServerRequest.ormUpload
                statusUrl = WeServerRequest.ormStatus
            }

            // createRequestJson gives null when the login or password setting is empty.
            val json = createRequestJson(context, estId, type) ?: throw Exception(context.getString(R.string.credentials_not_set))
            Helpers.fillDeviceInfo(json, context)
            var str = json.toString()

            //initiating upload
            var result = WeServerRequest.httpPostJson(uploadUrl, str)
            JsonTools.checkParseJson(result)

            //now checking statuses
            for (i in 0..19) {//20 times max
                Thread.sleep(2000)
                str = json.toString()

                //checking status
                result = WeServerRequest.httpPostJson(statusUrl, str)
                val uploadStatus = JsonTools.checkParseJson(result).getInt("status")
                if (uploadStatus == 1) return//success
            }//-------- end of cycle ------------------------------------------------------
            //<!> after 20 times still have not uploaded
            throw Exception(context.getString(R.string.upload_timeout))
        }

        /**
         * Returns false when credentials are not set. Otherwise it sends EstimateId 0 and returns
         * the server's boolean result. Only Orm is sent to ormAuth; every other type goes to
         * ptAuth.
         */
        @Throws(IOException::class, JSONException::class)
        fun checkCredentials(context: Context, type: ServiceExtType): Boolean {
            //creating request
            val json = createRequestJson(context, 0, type)
            if (json != null) {
                val path = if(type === ServiceExtType.Orm) WeServerRequest.ormAuth else WeServerRequest.ptAuth

                //send request
                val resp = WeServerRequest.httpPostJson(path, json.toString())

                //PartsTrader reports errors as "result"/"description"
                if (type === ServiceExtType.PartsTrader) {
                    // The raw response is parsed here before checkParseJson, so a non-JSON
                    // response throws a JSONException from this line.
                    val pt_resp = JSONObject(resp)

                    if (pt_resp.getString("result") == "error") {
                        val pt_error = pt_resp.getString("description")
                        // Only an error whose description contains this text, in any letter case,
                        // counts as bad credentials. Any other error falls through to the throw
                        // below.
                        if (pt_error.contains("Invalid UserName or Password", true))
                            return false
                    }
                    if (pt_resp.getString("result") == "error")
                        throw Exception(pt_resp.getString("description"))
                }

                //parsing result
                return JsonTools.checkParseJson(resp).getBoolean("result")
            } else
                return false
        }


        //Creating request json to send, null when credentials are not set
        @Throws(JSONException::class)
        private fun createRequestJson(context: Context, estId: Long, type: ServiceExtType): JSONObject? {
            // Orm uses the Orm settings, and every other type uses the PartsTrader settings.
            // UsePtTestUrl can be true only for PartsTrader with that setting on.
            val userNameKey: String
            val passwordKey: String
            val usePtTestUrl: Boolean

            if (type === ServiceExtType.Orm) {
                userNameKey = "OrmLogin"
                passwordKey = "OrmPassword"
                usePtTestUrl = false
            } else {
                userNameKey = "PartsTraderLogin"
                passwordKey = "PartsTraderPassword"
                usePtTestUrl = type === ServiceExtType.PartsTrader && SettingTool.getBoolSetting(context, "UsePtTestUrl", false)
            }

            val json = JSONObject()
            // The trim removes every character up to and including the space, which covers control
            // characters as well as spaces.
            json.put("AccountCode", SettingTool.getAccountCode(context).trim { it <= ' ' })
            json.put("UserName", SettingTool.getSetting(context, userNameKey))
            json.put("Password", SettingTool.getSetting(context, passwordKey))
            json.put("EstimateId", estId)
            json.put("UsePtTestUrl", usePtTestUrl)

            //checking
            if (json.get("UserName") == "" || json.get("Password") == "") return null
            return json
        }

        private fun getAmazonPath(context: Context, estimate: UEstimate) : String {
            // The path has the form sanitized account code, slash, estimate folder, slash, and is
            // shared as a prefix by every upload in one batch.
            return Helpers.replaceSpecialCharacters(SettingTool.getAccountCode(context), "_") + "/" + FileHelpers.getEstFolder(estimate) + "/"
        }

        private fun checkAmazonKeys(context: Context): Boolean {
            val keys = SettingTool.getKeys(context)
            // Both parts of the key pair must be non-empty for uploads to start.
            return keys.first.isNotEmpty() && keys.second.isNotEmpty()
        }
    }
}
