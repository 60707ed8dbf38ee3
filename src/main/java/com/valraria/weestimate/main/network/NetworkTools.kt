/*
 * Wraps OkHttp for JSON calls. httpPostJson blocks the caller and returns the body text. The two
 * async methods build a request and hand it to httpRequestBaseAsync, which runs it on a new thread
 * and sends the body or the exception back through a ContextExcType. Every call builds its own
 * client through newOkHttpClient with 20-second timeouts. isNetworkAvailable separately checks the
 * transports of the active network.
 */
package com.valraria.weestimate.main.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.valraria.weestimate.main.types.ContextExcType
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object NetworkTools {
    /**
     * Returns true only when the active network reports Wi-Fi, cellular, VPN or Ethernet
     * transport. A missing service, missing capabilities or any other transport gives false.
     */
    fun isNetworkAvailable(context: Context) : Boolean {
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager != null) {
            val capabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork)
            if (capabilities != null ) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true
                } else if (capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true
                }
            }
        }
        return false
    }

    @Throws(IOException::class)
    fun httpPostJson(url: String, jsonData: String) : String {
        val JSON: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody = jsonData.toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        // execute blocks the calling thread until the reply arrives or a 20-second timeout hits; a
        // missing body gives "".
        val client : OkHttpClient = newOkHttpClient(20)
        return client.newCall(request).execute().body?.string() ?: ""
    }

    fun httpPostJsonAsync(url: String, jsonData: String, context: Context,
                          onSuccess: (String) -> Unit, onError: (Exception) -> Unit) {
        val JSON : MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val asyncExc = ContextExcType<String>()
        val body : RequestBody = jsonData.toRequestBody(JSON)
        // Errors while building the request, such as a malformed URL, reach onError at once on the
        // caller's thread, not on the worker thread.
        try {
            val request : Request = Request.Builder().url(url).post(body).build()
            // This handler runs on the worker thread. An IOException while reading the body goes
            // to asyncExc.failure. Any other exception thrown here reaches the worker's catch and
            // also ends in asyncExc.failure.
            httpRequestBaseAsync(request, { response ->
                    try {
                        val resultJson = response.body!!.string()
                        asyncExc.successFailure(resultJson, context, onSuccess, onError)
                    }
                    catch (e: IOException) {
                        asyncExc.failure(e, context, onError)
                    }
                }, { e-> asyncExc.failure(e, context, onError) })
        }
        catch (e: Exception) {
            onError(e)
        }
    }

    fun httpGetJsonAsync(url: String, context: Context, onSuccess: (String) -> Unit,
                         onError: (Exception) -> Unit) {
        val asyncExc = ContextExcType<String>()
        try{
            val request: Request = Request.Builder().url(url).get().build()
            // Same flow as the POST variant, but no body is sent.
            httpRequestBaseAsync(request, { response ->
                    try {
                        val resultJson = response.body!!.string()
                        asyncExc.successFailure(resultJson, context, onSuccess, onError)
                    }
                    catch (e: IOException) {
                        asyncExc.failure(e, context, onError)
                }
            }, { e -> asyncExc.failure(e, context, onError)})
        }
        catch (e: Exception) {
            onError(e)
        }
    }

    private fun httpRequestBaseAsync(request: Request, onSuccess: (Response) -> Unit,
                             onError: (Exception) -> Unit) {
        // Each request gets a fresh thread and a fresh client, and both callbacks are invoked on
        // that thread.
        Thread {
            try {
                val response : Response = newOkHttpClient(20).newCall(request).execute()
                // Non-2xx codes close the response and become an IOException carrying the status
                // code, so onSuccess only ever sees successful responses.
                if(!response.isSuccessful) {
                    response.close()
                    throw IOException("Error in response. Code: ${response.code}")
                }
                onSuccess(response)
            }
            catch (e: Exception) {
                onError(e)
            }
        }.start()
    }

    /**
     * One value sets the connect, write and read timeouts, in seconds.
     */
    fun newOkHttpClient(allTimeoutsSec: Int): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(allTimeoutsSec.toLong(), TimeUnit.SECONDS)
                .writeTimeout(allTimeoutsSec.toLong(), TimeUnit.SECONDS)
                .readTimeout(allTimeoutsSec.toLong(), TimeUnit.SECONDS)
                .build()
    }
}
