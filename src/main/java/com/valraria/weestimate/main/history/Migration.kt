/*
 * Runs a one-time move of stored estimate history into the serializable UEstimate format, guarded
 * by a setting flag. migrate first copies two legacy config files from the app data folder into
 * the files folder and refreshes server data if any file was copied. It then goes through every
 * history row: rows that already decode as UEstimate are left alone, and the others are parsed
 * from the legacy JSON layout by fromJson and saved again through HistoryX. Rows that still fail
 * are logged and deleted. generateHistory, generatePart, saveOldEst and estToJson write rows in
 * that legacy layout, which actualMigrate can then convert.
 */
package com.valraria.weestimate.main.history

import android.content.Context

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.network.JsonTools
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateModel
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.main.types.UEstimate

import java.io.File

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import org.json.JSONArray
import org.json.JSONObject

object Migration {

    const val MIGRATE_KEY = "migrate_to_media_file_v2"

    /**
     * The flag is saved as "1" before any work starts, so a failure part way through is reported
     * once and the migration does not run again on later launches.
     */
    fun migrate(context: Context) {
        try {
            val versionMigrated = SettingTool.getSetting(context, MIGRATE_KEY)
            if (versionMigrated.isEmpty()) {
                SettingTool.setSetting(context, MIGRATE_KEY, "1")
                // copyOldFiles returns false when at least one file was copied, so the server data
                // refresh runs only then and not after a copy error.
                if (copyOldFiles(context)) {
                    ServerData.updateServerDataSilent(context)
                }
                actualMigrate(context)
                CardHistorySingleton.clean()
            }
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }
    }

    private fun actualMigrate(context: Context) {
        val models = HistoryDbAccess.getAllEstModels(context)
        for (model in models) {
            try {
                // Models that already parse in the new format need no migration
                Json { isLenient = true }.decodeFromString<UEstimate>(model.json_body)
            } catch (e : Exception) {
                // The rebuilt estimate keeps the row id and the row's unsent, custom and date
                // values; only the JSON body changes form.
                try {
                    val est = fromJson(JSONObject(model.json_body))
                    est.id = model.id
                    HistoryX.saveEstimate(context, est, model.is_unsent, model.is_custom, model.date)
                } catch (e : Exception) {
                    // A row that can't be parsed in either format is deleted after logging, so its
                    // data is lost. A null exception message shows as "null" in the log text.
                    val msg = e.message + ". Estimate model: " + model.toString() + "."
                    ExceptionHandler.putString(context, msg, LogLevel.Error)
                    HistoryDbAccess.deleteEst(context, model.id)
                }
            }
        }



    }

    /**
     * Missing keys fall back to defaults: serverId -1, flags false, retryNumber 0 and createDate
     * 0. The legacy key "uniqueDate" feeds createDate, matching what estToJson writes.
     */
    private fun fromJson(json: JSONObject): UEstimate {
        val est = UEstimate()
        est.serverId = json.optLong("serverId", -1)
        est.isScan = json.optBoolean("isScan", false)

        est.carRegNum = JsonTools.getJsonString(json, "carRegNum")
        est.jobNumber = JsonTools.getJsonString(json, "jobNumber")
        est.estMessage = JsonTools.getJsonString(json, "estMessage")
        est.vehicleData = JsonTools.getJsonString(json, "vehicleData")
        est.logging = JsonTools.getJsonString(json, "logging")

        est.isPartsTraderUpload = json.optBoolean("isPartsTraderUpload", false)
        est.isOrmUpload = json.optBoolean("isOrmUpload", false)
        est.uploadFail = json.optBoolean("uploadFail", false)
        est.retryNumber = json.optLong("retryNumber", 0L)

        est.createDate = json.optLong("uniqueDate", 0)

        if (json.has("metadata")) {
            val jMeta = json.getJSONObject("metadata")
            val keys = jMeta.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // A metadata value that can't be read as a string throws here, which aborts the
                // whole estimate and makes actualMigrate delete the row.
                val value = jMeta.getString(key)
                est.metadata[key] = value
            }
        }

        if (json.has("mediaItems")) {
            // A "mediaItems" value that is not an array fails this cast, with the same
            // row-deleting result.
            val mediaList = json.get("mediaItems") as JSONArray
            for (i in 0 until mediaList.length()) {
                val mediaItem = MediaItem()
                val jMedia = mediaList.getJSONObject(i)
                mediaItem.fromJson(jMedia)
                val filePath = mediaItem.filePath
                val fileExt = FileHelpers.getFileExt(filePath)
                // An item counts as a scan if the whole estimate is a scan or its extension is pdf
                // in any case. For example, "doc.PDF" with isScan false still becomes a scan.
                if (est.isScan || fileExt.equals("pdf", true)) {
                    mediaItem.isScan = true
                }
                val mediaFile = MediaFile(mediaItem.filePath, mediaItem.isScan, mediaItem.fromGallery, mediaItem.isCompressed)
                if (mediaItem.isScan && mediaItem.isCompressed) {
                    // The preview path is the file name without its extension plus "_preview.jpg".
                    // It is set only if that file exists; otherwise filePreview keeps its default.
                    val previewFileName = FileHelpers.getNameNoExt(filePath) + "_preview.jpg"
                    val previewFile = File(previewFileName)
                    if (previewFile.exists()) {
                        mediaFile.filePreview = previewFileName
                    }
                }
                est.mediaFiles.add(mediaFile)
            }
        }

        if (json.has("videoItems")) {
            val videoList = json.get("videoItems") as JSONArray

            for (i in 0 until videoList.length()) {
                val mediaItem = MediaItem()
                val jMedia = videoList.getJSONObject(i)
                mediaItem.fromJson(jMedia)
                // Videos are stored with MediaType.VIDEO and added after all photo items, so the
                // order of mediaFiles is photos first, then videos.
                val mediaFile = MediaFile(mediaItem.filePath, MediaType.VIDEO, mediaItem.fromGallery, mediaItem.isCompressed)
                est.mediaFiles.add(mediaFile)
            }
        }

        return est
    }

    /**
     * Returns false if any file was copied, and true when nothing needed copying or an exception
     * occurred. A file is copied only when the new copy is missing and the old one exists, so an
     * existing new file is never overwritten. The old file is only marked for deletion when the VM
     * exits.
     */
    private fun copyOldFiles(context: Context): Boolean {
        val files = listOf("custom_fields.json", "photo_stages.json")
        try {
            var copyOk = true
            for (fileName in files) {
                val newFolder = FileHelpers.getFilesFolder(context)
                val oldFolder = File(context.applicationInfo.dataDir)
                val newFile = File(newFolder, fileName)
                val oldFile = File(oldFolder, fileName)

                if (!newFile.exists() && oldFile.exists()) {
                    FileHelpers.copyFile(context, oldFile, newFile)
                    oldFile.deleteOnExit()
                    copyOk = false
                }
            }
            return copyOk
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
            return true
        }
    }


    /**
     * Writes up to 500 unsent legacy rows and stops at the first failure.
     */
    private fun generateHistory(context: Context) {
        for (i in 0 until 500) {
            try {
                generatePart(context, EstHistoryType.UNSENT, false, i)
            } catch (e: Exception) {
                ExceptionHandler.processException(context, e)
                break
            }
        }
    }

    /**
     * Custom mode reads meta templates 0 and 1, so fewer than two templates throws here and ends
     * the loop in generateHistory.
     */
    private fun generatePart(context: Context, histType: EstHistoryType, isCustomMode: Boolean, counter: Int) {
        val est = UEstimate()
        if (isCustomMode) {
            val metaTpls = ServerData.getMetaTpls(context)
            est.metadata[metaTpls[0].name] = Helpers.randomString(10)
            est.metadata[metaTpls[1].name] = counter.toString()
        } else {
            est.carRegNum = Helpers.randomString(10)
            est.jobNumber = counter.toString()
        }
        saveOldEst(context, est, histType == EstHistoryType.UNSENT, isCustomMode)
    }


    /**
     * A saveDate of -1 means the current time. The id returned by the database is written back
     * onto est.
     */
    private fun saveOldEst(ctx: Context,
                           est: UEstimate,
                           isUnsent: Boolean,
                           isCustom: Boolean,
                           saveDate: Long = -1) {
        val strFields = HistoryHelpers.estToStr(ctx, est, if (isUnsent) "UNSENT" else "SENT")
        val jsonBody = estToJson(ctx, est).toString()
        val date = if (saveDate == (-1).toLong()) System.currentTimeMillis() else saveDate
        val estModel = EstimateModel(est.id, strFields, jsonBody, date, isCustom, isUnsent)
        est.id = HistoryDbAccess.saveEstModel(ctx, estModel)
    }


    /**
     * Writes the legacy layout that fromJson reads, with "v" set to 3 and empty media and video
     * arrays. If a put fails, the error is reported and the JSON built so far is returned.
     */
    private fun estToJson(context: Context, est: UEstimate): JSONObject {
        val json = JSONObject()
        try {

            json.put("serverId", est.serverId)
            json.put("isScan", est.isScan)
            json.put("uniqueDate", est.createDate)

            json.put("carRegNum", est.carRegNum)
            json.put("jobNumber", est.jobNumber)
            json.put("estMessage", est.estMessage)
            json.put("vehicleData", est.vehicleData)
            json.put("logging", est.logging)

            json.put("isPartsTraderUpload", est.isPartsTraderUpload)
            json.put("isOrmUpload", est.isOrmUpload)
            json.put("uploadFail", est.uploadFail)
            json.put("retryNumber", est.retryNumber)
            json.put("v", 3)

            val jMetadata = JSONObject()
            for ((metaKey, metaValue) in est.metadata) {
                jMetadata.put(metaKey, metaValue)
            }
            json.put("metadata", jMetadata)

            val mediaArr = JSONArray()
            json.put("mediaItems", mediaArr)

            val videoArr = JSONArray()
            json.put("videoItems", videoArr)


        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }

        return json
    }


    /**
     * Holds one legacy media entry; the file path comes from the "mediaUrl" key, and missing flags
     * read as false.
     */
    class MediaItem {
        var filePath: String = ""
        var amazonUrl: String = ""
        var isScan: Boolean = false
        var isCompressed: Boolean = false
        var fromGallery: Boolean = false

        internal fun fromJson(json: JSONObject) {
            filePath = JsonTools.getJsonString(json, "mediaUrl")
            isScan = json.optBoolean("isScan", false)
            isCompressed = json.optBoolean("isCompressed", false)
            fromGallery = json.optBoolean("fromGallery", false)
            amazonUrl = JsonTools.getJsonString(json, "amazonUrl")
        }

    }






}
