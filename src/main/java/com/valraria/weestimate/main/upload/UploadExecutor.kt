/*
 * Uploads one media file of an estimate to a server on a background thread and stores the returned
 * URL on that media item. executePreUpload only builds the thread, executeUpload starts it, and
 * callers then poll isUploading, isFinished and exception to learn the outcome. Inside the thread
 * the remote path is made from a generated file name, the endpoint is read from settings, and a
 * multipart form is posted whose JSON reply must carry a "url" field. The name comes from the web
 * UI camera config or from metadata, labels and stages, and falls back to the local file name.
 */
package com.valraria.weestimate.main.upload

import android.content.Context
import android.util.Log
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.network.JsonTools
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.StageDesc
import com.valraria.weestimate.main.types.UEstimate
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * webUiCameraConfig is JSON text; with the empty default, JSONObject throws and parseCameraConfig
 * returns its defaults.
 */
class UploadExecutor(private val mContext: Context, private val webUiCameraConfig: String = "") {
    private var worker: Thread? = null
    var isStarted = false
    var isFinished = false
    var exception: Exception? = null

    fun isUploading(): Boolean {
        return worker?.isAlive ?: false
    }

    /**
     * Must run before executeUpload, or worker is null and nothing is uploaded; calling it again
     * replaces the earlier unstarted thread.
     */
    fun executePreUpload(mediaItem: MediaFile, amazonPath: String, estimate: UEstimate) {
        worker = Thread {
            try {
                // amazonUrl is assigned only on success; on any failure it keeps its old value and
                // the error lands in exception.
                mediaItem.amazonUrl = alternativeUpload(mediaItem, amazonPath, estimate)
            } catch (e: Exception) {
                exception = e
            }
            // Set on success and on failure alike, so callers must also check exception to tell
            // them apart.
            isFinished = true
            Log.d(TAG, "Uploading finished.")
        }
    }

    fun executeUpload() {
        Log.d(TAG, "Start uploading...")
        isStarted = true
        // Starting the same Thread twice throws IllegalThreadStateException, so a new
        // executePreUpload is needed per upload.
        worker?.start()
    }

    @Throws(IOException::class, JSONException::class)
    private fun alternativeUpload(mediaFile: MediaFile, amazonPath: String, estimate: UEstimate): String {
        // amazonPath is concatenated as is, so any separator must already end it, e.g. "jobs/12/"
        // + "roof_0.jpg".
        val finalPath = amazonPath + getAmazonFileName(mediaFile, estimate)
        val defaultServerApi = WeServerRequest.BaseServerUrl + WeServerRequest.AltPhotoUpload2
        // The "AltUploadUrl" setting overrides the built-in endpoint when present.
        val apiUrl = SettingTool.getSetting(mContext, "AltUploadUrl", defaultServerApi)
        return uploadFile(apiUrl, finalPath, File(mediaFile.filePath))
    }

    @Throws(IOException::class, JSONException::class)
    private fun uploadFile(serverURL: String, finalPath: String, file: File): String {
        val accountCode = SettingTool.getSetting(mContext, "AccountCode")
        val client = NetworkTools.newOkHttpClient(60)
        // Two-digit day, month and year with 24-hour time, fixed to the UK locale so the device
        // language does not change it.
        val dateFormat = SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.UK)
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("photoPath", finalPath)
            .addFormDataPart("accountCode", accountCode)
            .addFormDataPart("os", "Android")
            .addFormDataPart("dateTime", dateFormat.format(Date()))
            .addFormDataPart("uniqueId", SettingTool.getDeviceSerial(mContext))
            .addFormDataPart(
                "file", file.name,
                file.asRequestBody(MultipartBody.FORM)
            )
            .build()
        val request = Request.Builder().url(serverURL).post(body).build()
        val response = client.newCall(request).execute()
        // The HTTP status is not checked here; the body goes to checkParseJson, and getString
        // throws JSONException when "url" is absent.
        return JsonTools.checkParseJson(response.body!!.string()).getString("url")
    }

    private fun getAmazonFileName(mediaFile: MediaFile, estimate: UEstimate): String {
        var targetFileName = FileHelpers.getFileName(mediaFile.filePath)
        try {
            // The "MainWebView" setting chooses between the two naming schemes.
            val fName: String? = if (SettingTool.getBoolSetting(mContext, "MainWebView")) {
                getWebUiAmazonFileName(mediaFile, estimate)
            } else {
                getNativeAmazonFileName(mediaFile, estimate)
            }
            // A null name, or any exception above, keeps the local file name.
            if (fName != null) {
                targetFileName = fName
            }
        } catch (e: Exception) {
            // Fall back to the original file name
        }
        return targetFileName
    }

    private fun getNativeAmazonFileName(mediaFile: MediaFile, estimate: UEstimate): String? {
        //Don't rename agreement
        var fName: String? = null
        val targetFileName = FileHelpers.getFileName(mediaFile.filePath)
        // Agreement and signature PDFs are never renamed.
        if (targetFileName != "Agreement.pdf" && targetFileName != "signature.pdf") {
            val mediaFiles = estimate.mediaFiles
            // indexOf relies on MediaFile equality; -1 means the file is not in this estimate, and
            // the local name is kept.
            val number = mediaFiles.indexOf(mediaFile)
            if (number != -1) {
                fName = createFileName(mediaFile, estimate, number)
                if (fName != null) fName += "." + FileHelpers.getFileExt(mediaFile.filePath)
            }
        }
        return fName
    }

    private fun createFileName(mediaFile: MediaFile, estimate: UEstimate, number: Int): String? {
        //Compile file name
        //Create array of file name parts
        val fileNameArray: MutableList<String> = ArrayList()
        //Get settings
        val isTaggedStage = SettingTool.getBoolSetting(mContext, "IsOrderedTake")
        //Add metadata preferences if applicable
        val preferences = getBatchFields(estimate)
        // Only the first two metadata values are used, skipping empty ones.
        addNotEmpty(fileNameArray, preferences.first)
        //Second metadata
        addNotEmpty(fileNameArray, preferences.second)

        // Add the first label, if any
        if (mediaFile.labelList.isNotEmpty()) {
            // Only the first label contributes to the name.
            val label = mediaFile.labelList.firstOrNull()
            addNotEmpty(fileNameArray, label ?: "")
        }
        //Get stages names
        if (isTaggedStage && mediaFile.stagesNumber != -1) {
            val stagesList = ServerData.getPhotoStages(mContext)
            // getOrNull guards a stage index beyond the server's stage list.
            val stagesDesc = stagesList.getOrNull(mediaFile.stagesNumber)
            if (stagesDesc != null) {
                addNotEmpty(fileNameArray, stagesDesc.shortDesc)
            }
        }
        //Join array
        return if (fileNameArray.isNotEmpty()) {
            addNotEmpty(fileNameArray, number.toString())
            fileNameArray.map { it.lowercase(Locale.US) }
                .map { Helpers.replaceSpecialCharacters(it, "-") }
                .joinToString("_")
        } else {
            null
        }
    }

    private fun getBatchFields(estimate: UEstimate): Pair<String, String> {
        var firstBatchField = ""
        var secondBatchField = ""
        val metadataList = ServerData.getMetaTpls(mContext)
        // Template order decides which values fill the two slots; a value that is not a String
        // throws ClassCastException, which getAmazonFileName catches.
        for (item in metadataList) {
            if (estimate.metadata.containsKey(item.name)) {
                if (firstBatchField.isEmpty()) {
                    firstBatchField = estimate.metadata[item.name] as String
                } else if (secondBatchField.isEmpty()) {
                    secondBatchField = estimate.metadata[item.name] as String
                }
            }
        }
        return Pair(firstBatchField, secondBatchField)
    }

    private fun getWebUiAmazonFileName(mediaFile: MediaFile, estimate: UEstimate): String? {
        val mediaFiles = estimate.mediaFiles
        val number = mediaFiles.indexOf(mediaFile)
        if (number == -1) return null
        val cameraConfig = parseCameraConfig(webUiCameraConfig)
        val prefix = cameraConfig.first
        val usePhotoStages = cameraConfig.second
        val stagesList = cameraConfig.third
        // Example: prefix "photo", stage "Front Door", index 0 and a jpg file give
        // "photo_front_door_1.jpg"; the number here is one-based and only spaces are replaced.
        var fName = "${prefix}_"
        if (usePhotoStages && mediaFile.stagesNumber != -1) {
            val stagesDesc = stagesList.getOrNull(mediaFile.stagesNumber)
            if (stagesDesc != null) {
                fName += stagesDesc.shortDesc.lowercase(Locale.US).replace(' ', '_') + "_"
            }
        }
        fName += (number + 1).toString()
        fName += "." + FileHelpers.getFileExt(mediaFile.filePath)
        return fName
    }

    private fun parseCameraConfig(cameraConfig: String): Triple<String, Boolean, ArrayList<StageDesc>> {
        try {
            var stagesList = arrayListOf<StageDesc>()
            val config = JSONObject(cameraConfig)
            val prefix = config.optString("prefix", "photo")
            val usePhotoStages = config.optBoolean("usePhotoStages", false)
            // A missing or empty "stages" array leaves the stage list empty, so no stage part is
            // added.
            if (config.has("stages")) {
                val stagesJSONArray = config.getJSONArray("stages")
                if (stagesJSONArray.length() != 0) {
                    stagesList = ServerData.parsePhotoStages(mContext, stagesJSONArray)
                }
            }
            return Triple(prefix, usePhotoStages, stagesList)
        } catch (e: Exception) {
            // Any malformed config falls back to prefix "photo" with stages off.
            return Triple("photo", false, arrayListOf())
        }
    }

    private fun addNotEmpty(list: MutableList<String>, value: String) {
        if (value.isNotEmpty()) list.add(value)
    }

    companion object {
        const val TAG = "UploadExecutor"
    }
}
