/*
 * Uploads a photo in the background to a plate-recognition endpoint and reports the result to the
 * app through a RECOGNITION_NUMBER broadcast. Callers build the start intent with newIntent, and
 * receivers decode the broadcast with getResponse. recognizeImage sends a multipart form and
 * broadcasts the plate and the full JSON reply. Any exception, including a missing photo path or a
 * null body, becomes a broadcast that carries only the error message. When no network is
 * available, nothing is broadcast at all.
 */
package com.valraria.weestimate.main.service

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.network.JsonTools
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.TripleString

import java.io.File

import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class RecognitionService : IntentService("RecognitionService") {
    companion object {
        /**
         * Keys of the extras read from the start intent.
         */
        private const val EXTRA_PHOTO_PATH = "com.valraria.weestimate.main.service.photo_path"
        private const val EXTRA_RECOGNIZE_VEHICLE = "com.valraria.weestimate.main.service.recognize_vehicle"

        /**
         * Keys of the extras in the result broadcast; they are private, so receivers read them
         * through getResponse.
         */
        private const val REG_NUMBER = "com.valraria.weestimate.main.service.reg_number"
        private const val FULL_RESPONSE = "com.valraria.weestimate.main.service.full_response"
        private const val ERROR = "com.valraria.weestimate.main.service.error"

        const val RECOGNITION_NUMBER = "com.valraria.weestimate.RECOGNITION_NUMBER"

        fun newIntent(
            context: Context, 
            photoPath: String,
            recognizeVehicle: Boolean
        ): Intent {
            val intent = Intent(context, RecognitionService::class.java)
            intent.putExtra(EXTRA_PHOTO_PATH, photoPath)
            intent.putExtra(EXTRA_RECOGNIZE_VEHICLE, recognizeVehicle)
            return intent
        }

        /**
         * The order is registration number, full JSON response, error message, and any absent
         * extra becomes "". For example, a success with no plate gives ("", json, "").
         */
        fun getResponse(intent: Intent?): TripleString {
            return TripleString(intent?.getStringExtra(REG_NUMBER) ?: "", intent?.getStringExtra(FULL_RESPONSE) ?: "", intent?.getStringExtra(ERROR) ?: "")
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            // A null intent or a missing photo path falls through to the throw below, so the
            // receiver gets the error "Null intent".
            if (intent != null) {
                val photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH)
                if (photoPath != null) {
                    recognizeImage( photoPath, intent.getBooleanExtra(EXTRA_RECOGNIZE_VEHICLE, false) )
                    return
                }
            }

            throw Exception("Null intent")
        } catch (e: Exception) {
            // Messages containing "502 Bad Gateway" (in any letter case) and exceptions with a
            // null message are not reported, but an error broadcast is still sent for them.
            if (e.message != null && !e.message!!.contains("502 Bad Gateway", true)) {
                ExceptionHandler.sendException( this, e)
            }
            val recognizeIntent = Intent(RECOGNITION_NUMBER)
            recognizeIntent.putExtra(ERROR, e.message)
            recognizeIntent.`package` = "com.valraria.weestimate"
            sendBroadcast(recognizeIntent)
        }
    }

    @Throws(Exception::class)
    private fun recognizeImage(photoPath: String, recognizeVehicle: Boolean) {
        // Returns without any broadcast, so receivers hear nothing for this request.
        if (!NetworkTools.isNetworkAvailable(this))
            return

        val baseUrl = WeServerRequest.BaseServerUrl
        val fetchPlate = WeServerRequest.PlateFetch
        // The "FetchPlateUrl" setting overrides the endpoint; without it, the URL is base URL plus
        // PlateFetch.
        val url = SettingTool.getSetting( this, "FetchPlateUrl", baseUrl + fetchPlate)
        val photoFile = File(photoPath)

        val httpClient = NetworkTools.newOkHttpClient(30)
        val formData = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("accountCode", SettingTool.getAccountCode(this))
                .addFormDataPart("uniqueId", SettingTool.getDeviceSerial(this))
                .addFormDataPart("recognizeVehicle", if (recognizeVehicle) "1" else "0")
                .addFormDataPart("country", getCountry())
                .addFormDataPart("file", photoFile.name, photoFile.asRequestBody(MultipartBody.FORM))
                .build()
        val request = Request.Builder().url(url).post(formData).build()
        // execute() blocks, which suits the IntentService worker thread; a non-2xx status does not
        // throw here, so its body is parsed like any other.
        val response = httpClient.newCall(request).execute()
        val body = response.body
        if (body != null) {
            val jsonResponse = body.string()
            if (jsonResponse != null) {
                val responseJson = JsonTools.checkParseJson(jsonResponse)
                val regNumber = JsonTools.getJsonString(responseJson, "plate")
                val broadcastIntent = Intent(RECOGNITION_NUMBER)
                // The plate extra is added only when the plate is non-empty, while the parsed JSON
                // is always included.
                if (regNumber.length > 0) {
                    broadcastIntent.putExtra( REG_NUMBER, regNumber)
                }

                broadcastIntent.putExtra(FULL_RESPONSE, responseJson.toString())
                broadcastIntent.`package` = "com.valraria.weestimate"
                sendBroadcast(broadcastIntent)
                return
            }
        }

        // Reached only when the response has no body.
        throw Exception("Empty response")
    }

    /**
     * Maps the stored country setting to the code the server receives: "uk" becomes "gb", "ca"
     * becomes "us", "oth" becomes "eu", and every other value passes through unchanged.
     */
    private fun getCountry(): String {
        var country = SettingTool.getSetting(this, "Country")
        return when (country) {
            "uk" -> "gb"
            "ca" -> "us"
            "oth" -> "eu"
            else -> country
        }
    }
}
