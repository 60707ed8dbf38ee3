/*
 * Serves selected web app URLs from a local byte store, downloading and storing them when needed.
 * processRequest passes the URL to cacheHandler, which picks a strategy by regex: the web-ui page
 * tries the network first and falls back to the store, while asset paths read the store first and
 * download on a miss. Downloads use one shared OkHttpClient and are saved to BinaryStorageHL keyed
 * by the full URL.
 */
package com.valmeno.we_capture.logic

import android.content.Context
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.valmeno.we_capture.storage.BinaryStorageHL
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.Charset
import java.util.HashMap
import okhttp3.OkHttpClient
import okhttp3.Request

object CacheHandler{
    private val client = OkHttpClient()

    /**
     * Returns the response on success and null on any failure, including a URL that matches no
     * pattern; the failure message is logged with the URL.
     */
    fun processRequest(request: WebResourceRequest, context: Context): WebResourceResponse?{
        val url = request.url.toString()
        val result = cacheHandler(url, context)
        return if(result.isSuccess) result.getOrNull()
        else {
            result.exceptionOrNull()?.message.apply { log(this ?: "No error", url) }
            null
        }
    }

    private fun cacheHandler(key: String, context: Context): Result<WebResourceResponse?> {
        return try{
            val supportedTypes = listOf(
                ".*webapp\\.example/fonts/.*",
                ".*webapp\\.example/css/.*",
                ".*webapp\\.example/js/.*",
                ".*webapp\\.example/lib/.*",
                ".*webapp\\.example/img/.*",
                ".*webapp\\.example/images/.*"
            )

            // Check Web-Ui
            if(".*webapp\\.example/web-ui".toRegex().containsMatchIn(key)){
                // The web-ui page is downloaded first so the store receives the latest copy; the
                // stored copy is served only when the download fails, and with neither available
                // the result is a failure.
                val result = handleCacheMiss(key, context)
                return if (result.isFailure){
                    getCacheObject(key, context)
                        ?.let { Result.success(it) }
                        ?: Result.failure(Exception("Cache miss for web-ui page"))
                } else result
            }

            // Check assets
            for (type in supportedTypes) {
                if(Regex(type).containsMatchIn(key))
                    return getCacheObject(key, context)
                        ?.let { Result.success(it) }
                        ?: run {
                            log("Cache miss", key)
                            handleCacheMiss(key, context)
                        }
            }

            Result.failure(Exception("Cache didn't match regex"))
        }
        catch(exc: Throwable) { Result.failure(exc) }
    }

    private fun getCacheObject(key: String, context: Context): WebResourceResponse?{
        return BinaryStorageHL.getItem(key, context)
            ?.let {
                log("Return cache," +
                        " mime: ${it.mime}," +
                        " enc: ${it.encoding}," +
                        " size: ${it.bytes.size}", key)
                // This return leaves getCacheObject itself, so a stored item becomes a fresh
                // stream over its bytes, and a missing item yields null.
                return createFullResponse(it.mime, it.encoding, ByteArrayInputStream(it.bytes))
            }
    }

    private fun handleCacheMiss(key: String, context: Context): Result<WebResourceResponse?>{
        val request = Request.Builder().url(key).build()
        return try{
            val oRes = client.newCall(request).execute()

            if(oRes.body == null || !oRes.isSuccessful) {
                oRes.close()
                return Result.failure(Exception("Unsuccessful OkRequest"))
            }

            val mime = oRes.body?.contentType() ?: run { oRes.close(); null }
            val mimeType = "${mime!!.type}/${mime.subtype}"
            // When the content type names no charset, the name of the platform default charset is
            // used.
            val mimeEncoding = mime.charset(Charset.defaultCharset())?.name() ?: ""
            val bytes = oRes.body?.bytes() ?: return Result.failure(
                Exception("Can't read byte OkResponse"))
            log("Download, mime: $mimeType, encoding: $mimeEncoding, size: ${bytes.size}", key)

            // The body is stored before the response is built, so the next request for this URL is
            // served from the store.
            BinaryStorageHL.setItem(key, mimeType, mimeEncoding, bytes, context)
            Result.success(createFullResponse(mimeType, mimeEncoding, ByteArrayInputStream(bytes)))
        }
        catch (exc: Exception){
            Result.failure(exc)
        }
    }

    private fun createFullResponse(mimeType: String?, encoding: String?, data: InputStream): WebResourceResponse{
        val headers: MutableMap<String, String> = HashMap()
        headers["Access-Control-Allow-Origin"] = "*"
        // Every response, stored or downloaded, reports status 200 with a header allowing any
        // origin.
        return WebResourceResponse(mimeType, encoding, 200, "OK", headers, data)
    }

    private fun log(message: String, key: String){
        Log.d("we-int-log", "CacheSystem. $message for $key")
    }
}
