/*
 * Holds the server base URL and endpoint paths. Each call is forwarded to NetworkTools with the
 * full URL built by plain string concatenation.
 */
package com.valraria.weestimate.main.network

import android.content.Context
import java.io.IOException

object WeServerRequest {
    /**
     * All fields are mutable, so a change here affects every later call. The base ends with a
     * slash, so paths are appended without a leading one.
     */
    var BaseServerUrl : String = "https://api-server.example/"
    /**
     * Paths are appended verbatim: some end with a slash and some do not, and the server receives
     * exactly that form.
     */
    var SmartAccountCheck = "smart-account-check2"
    var ReceiveLogs = "receive-logs/"
    var ReceiveBatch = "batch-receive/"
    var GetJobNum = "get-job-num/"
    var OrmAuth = "orm/auth/"
    var OrmUpload = "orm/upload/"
    var OrmStatus = "orm/status/"
    var PtAuth = "orm/pt_auth/"
    var PtUpload = "orm/pt_upload/"
    var PtStatus = "orm/pt_status/"
    var PtJob = "orm/pt_job/"
    var AltPhotoUpload2 = "node/alt-upload"
    var PlateFetch = "node/plate-process"
    @Throws(IOException::class)
    fun httpPostJson(partUrl: String, jsonData : String) : String {
        return NetworkTools.httpPostJson(BaseServerUrl + partUrl, jsonData)
    }

    fun httpGetJsonAsync(partUrl: String, context: Context,
                         onSuccess: (String) -> Unit, onError: (Exception) -> Unit) {
        NetworkTools.httpGetJsonAsync(BaseServerUrl + partUrl, context, onSuccess, onError)
    }

    fun httpPostJsonAsync(partUrl: String, jsonData: String, context: Context,
                          onSuccess: (String) -> Unit, onError: (Exception) -> Unit) {
        NetworkTools.httpPostJsonAsync(BaseServerUrl + partUrl, jsonData, context,
                                        onSuccess, onError)
    }
}
