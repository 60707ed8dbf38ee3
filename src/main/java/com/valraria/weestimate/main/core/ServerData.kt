package com.valraria.weestimate.main.core

import android.app.ProgressDialog
import android.content.Context
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.helpers.NewsDb
import com.valraria.weestimate.main.helpers.PolicyMan
import com.valraria.weestimate.main.network.JsonTools
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.StageDesc
import com.valraria.weestimate.main.ui.ProgressHandler
import java.io.File
import java.util.Locale
import java.util.zip.CRC32
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the server sends for the account: meta templates (custom_fields.json), photo stages
 * (photo_stages.json), news (NewsDb) and policies (PolicyMan), all stored in the files folder. The
 * account check (smart-account-check2) returns them together with the account's settings.
 */
object ServerData {
    private const val META_TPLS_FILE = "custom_fields.json"
    private const val PHOTO_STAGES_FILE = "photo_stages.json"

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Checks an account code and app password with the server. On success the data it returns is
     * stored and onSuccess gets the whole reply (the account's settings among it); a refused
     * account (success 0) or a failed request goes to onError. Both run on the UI thread.
     */
    fun smartAccountCheck(context: Context, accCode: String, appPassword: String,
                          onSuccess: (JSONObject) -> Unit, onError: (Exception) -> Unit) {
        try {
            val request = createCheckRequest(context, accCode, appPassword)
            WeServerRequest.httpPostJsonAsync(WeServerRequest.SmartAccountCheck, request.toString(), context,
                { response ->
                    val respJson = JsonTools.checkParseJson(response)
                    extractAndSaveResponse(context, respJson)
                    onSuccess(respJson)
                }, onError)
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Fetches the server data for the stored account and stores it. Blocks: call it off the UI
     * thread. Returns false when it failed; reportError sends the failure as a warning log.
     */
    fun updateServerData(context: Context, reportError: Boolean): Boolean {
        return try {
            fetchServerData(context)
            true
        } catch (e: Exception) {
            if (reportError) ExceptionHandler.sendException(context, e, LogLevel.Warning)
            false
        }
    }

    fun updateServerDataSilent(context: Context): Boolean {
        return updateServerData(context, false)
    }

    /**
     * Refreshes in the background behind a progress dialog; only a failure is shown (a toast).
     */
    fun updateServerDataWithProgress(context: Context) {
        val progress = ProgressHandler(context)
        progress.showProgress(context.getString(R.string.update_server_data))
        Thread {
            val isUpdated = updateServerData(context, true)
            progress.dismissProgress()
            if (!isUpdated) context.runOnUiThread {
                GenHelpers.showToast(context, context.getString(R.string.server_data_error))
            }
        }.start()
    }

    /**
     * Refreshes in the background behind a progress dialog, then tells the result in a dialog.
     */
    fun updateServerDataDialog(context: Context) {
        val progressDialog = ProgressDialog.show(context, null, context.getString(R.string.update_server_data), true, false)
        Thread {
            try {
                fetchServerData(context)
                context.runOnUiThread {
                    GenHelpers.dismissProgress(context, progressDialog)
                    GenHelpers.showAlert(context, context.getString(R.string.updated_custom_fields),
                        context.getString(R.string.success_title))
                }
            } catch (e: Exception) {
                ExceptionHandler.sendException(context, e, LogLevel.Warning)
                context.runOnUiThread {
                    GenHelpers.dismissProgress(context, progressDialog)
                    GenHelpers.showErrorAlert(context, e.message, context.getString(R.string.server_data_error))
                }
            }
        }.start()
    }

    private fun fetchServerData(context: Context) {
        val request = createCheckRequest(context, SettingTool.getAccountCode(context),
            SettingTool.getSetting(context, "AppPassword"))
        val response = WeServerRequest.httpPostJson(WeServerRequest.SmartAccountCheck, request.toString())
        extractAndSaveResponse(context, JsonTools.checkParseJson(response))
    }

    private fun createCheckRequest(context: Context, accCode: String, appPassword: String): JSONObject {
        val request = JSONObject()
        request.put("accountCode", accCode.trim().uppercase(Locale.US))
        request.put("appPassword", appPassword)
        Helpers.fillDeviceInfo(request, context)
        return request
    }

    /**
     * Stores each part of a server reply that it holds; parts it lacks keep what was stored.
     */
    fun extractAndSaveResponse(context: Context, rootJson: JSONObject) {
        val filesFolder = FileHelpers.getFilesFolder(context)
        if (rootJson.has("customFields")) {
            val tpls = rootJson.getJSONArray("customFields").toString()
            FileHelpers.writeDataFile(context, File(filesFolder, META_TPLS_FILE), tpls)
        }
        if (rootJson.has("photoStages")) {
            val stages = rootJson.getJSONArray("photoStages").toString()
            FileHelpers.writeDataFile(context, File(filesFolder, PHOTO_STAGES_FILE), stages)
        }
        if (rootJson.has("news")) {
            saveNews(context, rootJson.getJSONArray("news"))
        }
        PolicyMan.extractAndSave(context, rootJson)
    }

    /**
     * News are replaced only when they changed (their CRC differs from the stored one); the
     * ticker position then starts again from the first item.
     */
    private fun saveNews(context: Context, news: JSONArray) {
        val crc = CRC32()
        crc.update(news.toString().toByteArray())
        if (NewsDb.getNewsParam(context).news_crc == crc.value) return
        NewsDb.cleanNews(context)
        for (i in 0 until news.length()) {
            NewsDb.saveNewsItem(context, news.getJSONObject(i))
        }
        NewsDb.saveNewsParam(context, NewsDb.NewsParam(news_crc = crc.value))
    }

    /**
     * The stored meta templates; none before the first refresh. A damaged file is reported and
     * gives none.
     */
    fun getMetaTpls(context: Context): ArrayList<MetaTpl> {
        try {
            val content = FileHelpers.readDataFile(context, File(FileHelpers.getFilesFolder(context), META_TPLS_FILE))
            if (content != null) return ArrayList(json.decodeFromString<List<MetaTpl>>(content))
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }
        return ArrayList()
    }

    fun getPhotoStages(context: Context): ArrayList<StageDesc> {
        try {
            val content = FileHelpers.readDataFile(context, File(FileHelpers.getFilesFolder(context), PHOTO_STAGES_FILE))
            if (content != null) return parsePhotoStages(context, JSONArray(content))
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }
        return ArrayList()
    }

    /**
     * Stages in the server's form: [{"short_desc", "long_desc", "need_recognition"}, ...].
     */
    fun parsePhotoStages(context: Context, stages: JSONArray): ArrayList<StageDesc> {
        return ArrayList(json.decodeFromString<List<StageDesc>>(stages.toString()))
    }

    fun getNews(context: Context): List<NewsDb.News> {
        return NewsDb.getNews(context)
    }

    fun getNewsParam(context: Context): NewsDb.NewsParam {
        return NewsDb.getNewsParam(context)
    }

    fun saveNewsParam(context: Context, newsParam: NewsDb.NewsParam?) {
        if (newsParam != null) NewsDb.saveNewsParam(context, newsParam)
    }
}
