/*
 * Hosts a web UI in a WebView and acts as its native bridge, turning JavaScript requests into
 * camera, video, barcode, gallery, audio, file, settings, location and intent work. A page calls
 * postMessage with JSON naming a caller, an argument object and a resolver. The request is moved
 * to the UI thread and dispatched by caller name in postMessageInner. Results go back through
 * evaluateJs, which calls window.WeInterop.<resolver> with a {"value": ...} payload. Failures
 * reach processExc, which reports them and answers the "_error" variant of the resolver.
 * Background work runs in lifecycleScope through myLaunch and switches to Main before touching the
 * WebView.
 */
package com.valmeno.we_capture

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.asynctaskcoffee.audiorecorder.uikit.VoiceSenderDialog
import com.asynctaskcoffee.audiorecorder.worker.AudioRecordListener
import com.valraria.weestimate.main.SettingsActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.olddesign.MainRepairActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valmeno.we_capture.contracts.OpenBarcodeContract
import com.valmeno.we_capture.contracts.OpenCameraContract
import com.valmeno.we_capture.contracts.OpenVideoContract
import com.valmeno.we_capture.helper.MiscHelpers
import com.valmeno.we_capture.helper.SettingTool
import com.valmeno.we_capture.helper.Utils
import com.valmeno.we_capture.helper.toJson
import com.valmeno.we_capture.logic.MainLogic
import com.valmeno.we_capture.storage.BinaryStorageHL
import com.valmeno.we_capture.types.CameraConfig
import com.valmeno.we_capture.types.EmailOpenConfig
import com.valmeno.we_capture.types.EncodePhotoFlutter
import com.valmeno.we_capture.types.TheUploads
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class WebViewActivity: WebViewBaseActivity(), AudioRecordListener {

    /**
     * Counts location prompts launched by getLocationPermission. Once it reaches two, later
     * requests are answered with false without prompting. Nothing in this class resets it.
     */
    private var mLocationRequestedTimes: Int = 0

    private var mRecordRequestedTimes: Int = 0

    /**
     * Names of window.WeInterop functions that receive results for flows which do not carry the
     * request's resolver, such as launcher results, permission callbacks, audio and the back
     * button.
     */
    internal val onGeolocationResolver = "onGeoLocation"
    internal val onPhotosTakenResolver = "onPhotosTaken"
    private val onBarCodeResultResolver = "onBarCodeResult"
    internal val onRecordAudioResolver = "onRecordAudio"
    internal val onTakeVideoResolver = "onTakeVideo"
    private val onBackBtnPressResolver = "onBackBtnPress"

    /**
     * Accepts up to 50 picked items. The returned Uri list, possibly empty if the user cancels,
     * goes to processGalleryPhotos.
     */
    private val getGalleryResultNg = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(50)) {
        processGalleryPhotos(it)
    }

    /**
     * BackupCameraStorage is reset to "[]" both before openCamera launches and again here once the
     * result arrives. The contract's output is then forwarded unchanged to onPhotosTaken.
     */
    private val getCameraResult = registerForActivityResult(OpenCameraContract()) {
        SettingTool.setSetting(this, "BackupCameraStorage", "[]")
        evaluateJs(onPhotosTakenResolver, it)
    }

    private val getBarcodeResult = registerForActivityResult(OpenBarcodeContract()) {
        evaluateJs(onBarCodeResultResolver, it)
    }

    /**
     * The result is processed on IO, and errors are answered on onTakeVideo_error.
     */
    private val getVideoResult = registerForActivityResult(OpenVideoContract()) {
        myLaunch(Dispatchers.IO, onTakeVideoResolver) {
            takeVideoResult(it)
        }
    }

    /**
     * The granted map is ignored, and getLocation checks the permission again. Example: first
     * denial sets the counter to 1, getLocation prompts again and sets it to 2, and a second
     * denial makes getLocation answer onGeoLocation with an empty value.
     */
    private val onLocationPermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { _ ->
            getLocation()
        }

    /**
     * The granted flag is ignored, and startAudioOnPermission runs on Main either way. Its errors
     * go to onRecordAudio_error.
     */
    private val onRecordPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
            myLaunch(excResolver = onRecordAudioResolver) {
                startAudioOnPermission()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity does not finish on back. The press is only forwarded to the page, which
        // decides what happens.
        onBackPressedDispatcher.addCallback(this) {
            onBackBtnPress()
        }

        loadPage()

    }

    /**
     * When an earlier load failed and there is still no network, only a toast is shown and the
     * refresh state is kept. Otherwise the error flag is cleared and the URL comes from the
     * WebUiUrl setting, with a built-in default.
     */
    private fun loadPage() {

        if (mLoadError && !NetworkTools.isNetworkAvailable(this)) {
            GenHelpers.showToast(this, "No Internet connection")
            return
        }

        mLoadError = false

        bind.refresh.visibility = View.GONE
        bind.webProgressBar.visibility = View.VISIBLE

        bind.mainWebView.loadUrl(
            SettingTool.getSetting(this@WebViewActivity, "WebUiUrl", "https://app-portal.example/web-ui")
        )
    }

    /**
     * Runs on a WebView background thread, not the UI thread. The payload must contain the string
     * fields caller and resolver and an object field argument, for example
     * {"caller":"getDate","argument":{},"resolver":"r1"}. If parsing fails, the JSONException is
     * thrown back to JavaScript before any resolver is known.
     */
    @Throws(JSONException::class)
    @JavascriptInterface
    fun postMessage(jsonStr: String) {
        val fromJson = JSONObject(jsonStr)
        val caller = fromJson.getString("caller")
        val argument = fromJson.getJSONObject("argument").toString()
        val resolver = fromJson.getString("resolver")

        // WebView calls and activity launchers need the main thread. Any exception thrown during
        // dispatch is answered on "<resolver>_error".
        runOnUiThread {
            try {
                postMessageInner(caller, argument, resolver)
            } catch (ex: Exception) {
                processExc(ex, "${resolver}_error")
            }
        }
    }

    private fun postMessageInner(caller: String, argument: String, resolver: String) {

        // Some branches answer the request's resolver at once, some answer it later from a
        // coroutine, and some ignore it and answer a fixed resolver field instead (recordAudio,
        // openCamera, takeVideo, openGallery, startBarcode, geoLocation). The intent-only branches
        // send no reply.
        when (caller) {
            "recordAudio" -> {
                startAudio()
            }
            "triggerMainScreen" -> {
                SettingTool.setBoolSetting(this, "ChangeAppMode", true)
                startActivity(Intent(this, MainRepairActivity::class.java))
            }
            "openCamera" -> {
                SettingTool.setSetting(this, "BackupCameraStorage", "[]")
                val cameraConfig = Gson().fromJson(argument, CameraConfig::class.java)
                getCameraResult.launch(cameraConfig)
            }
            "videoPreview" -> {
                // The resolver is answered with an empty value before the preview opens, so the
                // page does not wait for the preview to close.
                evaluateJs(resolver, "")

                val filePath = JSONObject(argument).getString("value")

                val intent = Intent(this, CameraActivity::class.java)
                intent.putExtra("EntryPoint", "PreviewVideo")
                intent.putExtra("MediaPreviewPath", filePath)
                startActivity(intent)
            }
            "takeVideo" -> {
                getVideoResult.launch("")
            }
            "openGallery" -> {
                val request = PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
                getGalleryResultNg.launch(request)
            }
            "filesUpload" -> {
                val uploadData = Gson().fromJson(argument, TheUploads::class.java)
                filesUpload(uploadData, resolver)
            }
            "setStorageItem" -> {
                myLaunch(Dispatchers.IO, resolver) {
                    postMessageStore(argument, resolver)
                }
            }
            "openEmail" -> {
                val data = Gson().fromJson(argument, EmailOpenConfig::class.java)

                val intent = Intent(Intent.ACTION_VIEW)
                // Subject and body are percent-encoded with Uri.encode, while toAddress is
                // inserted as given.
                val mailtoUri = "mailto:${data.toAddress}?subject=${Uri.encode(data.subject)}&body=${Uri.encode(data.body)}"
                intent.data = mailtoUri.toUri()
                startActivity(intent)
            }
            "getStorageItem" -> {
                myLaunch(Dispatchers.IO, resolver) {
                    postMessageValue(argument, resolver)
                }
            }
            "deleteStorageItem" -> {
                myLaunch(Dispatchers.IO, resolver) {
                    deleteStorageItem(argument, resolver)
                }
            }
            "clearCustomWebCache" -> {
                myLaunch(Dispatchers.IO, resolver) {
                    BinaryStorageHL.deleteAll(this@WebViewActivity)

                    withContext(Dispatchers.Main) {
                        evaluateEmptyForMessage(resolver)
                    }
                }
            }
            "getDeviceData" -> {
                evaluateJs(resolver, createDeviceData())
            }
            "listFilesAdvanced" -> {
                val listPath = JSONObject(argument).getString("value")
                listFilesAdvanced(listPath, resolver)
            }
            "lockToOrientation" -> {
                // Any value other than the exact string "true" selects portrait. For example,
                // "false" or "TRUE" both lock to portrait.
                requestedOrientation = if (JSONObject(argument).getString("value") != "true") {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                evaluateJs(resolver, "")
            }
            "listFiles" -> {
                val listPath = JSONObject(argument).getString("value")
                listFiles(listPath, resolver)
            }
            "getDate" -> {
                val formatter = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.US
                )
                evaluateJs(resolver, formatter.format(Date()))
            }
            "fetchFile" -> {
                val filePath = JSONObject(argument).getString("value")
                fetchFile(filePath, resolver)
            }
            "deleteFiles" -> {
                // The value must be a JSON array of strings, for example ["a.jpg","b.jpg"].
                // Otherwise getJSONArray throws, and the error is sent to the resolver's _error
                // function.
                val arrayPath = JSONObject(argument).getJSONArray("value")
                val filePaths = Gson().fromJson(arrayPath.toString(), Array<String>::class.java)
                deleteFiles(filePaths.toList(), resolver)
            }
            "geoLocation" -> {
                getLocation()
            }
            "getBoolSetting" -> {
                val bKey = JSONObject(argument).getString("value")
                evaluateJs(resolver, SettingTool.getBoolSetting(this, bKey))

            }
            "getStringSetting" -> {
                val bKey = JSONObject(argument).getString("value")
                evaluateJs(resolver, SettingTool.getSetting(this, bKey))
            }
            "setBoolSetting" -> {
                val bKeyValue = JSONObject(argument)
                SettingTool.setBoolSetting(
                    this, bKeyValue.getString("key"), bKeyValue.getBoolean("value")
                )
                // The string "{}" is wrapped by evaluateJs, so the page receives {"value":"{}"}, a
                // JSON string and not an empty object.
                evaluateJs(resolver, "{}")
            }
            "setStringSetting" -> {
                val bKeyValue = JSONObject(argument)
                SettingTool.setSetting(
                    this, bKeyValue.getString("key"), bKeyValue.getString("value")
                )
                evaluateJs(resolver, "{}")
            }
            "startBarcode" -> {
                val decType = JSONObject(argument).getString("value")
                getBarcodeResult.launch(decType)
                // Called right after the launch, so the barcode screen opens with a fade instead
                // of the default transition.
                overridePendingTransition(
                    com.valraria.weestimate.main.R.anim.fade_in,
                    com.valraria.weestimate.main.R.anim.fade_out
                )
            }
            "startBrowser" -> {
                val pageToView = JSONObject(argument).getString("value")
                val intent = Intent(
                    Intent.ACTION_VIEW, pageToView.toUri()
                )
                startActivity(intent)
            }
            "photoEncode" -> {
                val encodeConfig = Gson().fromJson(argument, EncodePhotoFlutter::class.java)
                encodePhotos(encodeConfig, resolver)
            }
            "openPhoneCall" -> {
                val dialNo = JSONObject(argument).getString("value")
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = "tel:${dialNo}".toUri()
                startActivity(intent)
            }
            "triggerPageReload" -> {
                // Restarts this activity with its own launch intent. The zero animations hide the
                // close and reopen, so the page simply reloads from loadPage.
                finish()
                overridePendingTransition(0, 0);
                startActivity(intent)
                overridePendingTransition(0, 0);
            }
            "openSettings" -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            else -> {
                throw Exception("Request not found: $caller")
            }
        }
    }

    /**
     * When permission is denied or the two-prompt limit is reached, onRecordAudio receives an
     * empty value. When granted, the dialog records, and its output arrives in onAudioReady. If a
     * prompt is launched, this callback is not invoked, and onRecordPermission takes over.
     */
    internal fun startAudio() {
        getAudioPermission { result ->
            if (!result) {
                evaluateJs(onRecordAudioResolver, "")
                return@getAudioPermission
            }
            VoiceSenderDialog(this).apply {
                setBeepEnabled(true)
            }.show(supportFragmentManager, "RECORD")

        }
    }

    /**
     * audioUri may be null. It is passed unchanged to prepareAudio on IO, and errors go to
     * onRecordAudio_error.
     */
    override fun onAudioReady(audioUri: String?) {
        myLaunch(Dispatchers.IO, excResolver = onRecordAudioResolver) {
            prepareAudio(audioUri)
        }
    }

    /**
     * The batch name is "photos_" followed by the current epoch milliseconds. The list is created
     * empty and filled by processPhotos.
     */
    private fun processGalleryPhotos(urls: List<Uri>) {
        val list: MutableList<String> = mutableListOf()
        val currentDate = "photos_${Date().time}"

        myLaunch(Dispatchers.IO, excResolver = onPhotosTakenResolver) {
            processPhotos(urls, currentDate, list)
        }
    }

    /**
     * filePath is taken as relative to filesDir. Canonicalizing resolves ".." and links, so a path
     * such as "../shared_prefs/x.xml" ends outside filesDir and is rejected. The whole file is
     * read into memory and sent as Base64.
     */
    private fun fetchFile(filePath: String, resolver: String) {
        myLaunch(Dispatchers.IO, resolver) {
            val baseDir = filesDir.canonicalFile
            val decodedImageUrl = "${filesDir.absolutePath}/$filePath"
            val targetFile = File(decodedImageUrl).canonicalFile

            // Path.startsWith compares whole path components, so a sibling directory like "files2"
            // does not count as inside "files".
            if (!targetFile.toPath().startsWith(baseDir.toPath())) {
                throw IllegalArgumentException("Invalid file path: $filePath")
            }

            val encodedBytes = targetFile.readBytes()
            val imageString = Utils.toBase64(encodedBytes)

            withContext(Dispatchers.Main) {
                fetchFileEvaluate(resolver, imageString)
            }
        }
    }

    private fun deleteFiles(filePathes: List<String>, resolver: String) {
        myLaunch(Dispatchers.IO, resolver) {
            deleteFilesTask(filePathes, resolver)
        }
    }

    private fun listFiles(listPath: String, resolver: String) {
        myLaunch(Dispatchers.IO, resolver) {
            val listFileResult = MainLogic.listFiles(this@WebViewActivity, listPath)
            withContext(Dispatchers.Main) {
                listFilesEvaluate(resolver, listFileResult)
            }
        }
    }

    private fun listFilesAdvanced(listPath: String, resolver: String) {
        myLaunch(Dispatchers.IO, resolver) {
            val result = MainLogic.listFilesAdvanced(this@WebViewActivity, listPath)

            withContext(Dispatchers.Main) {
                evaluateListResult(resolver, result)
            }
        }
    }

    private fun encodePhotos(encPhotoConf: EncodePhotoFlutter, resolver: String) {
        // Uses the Default dispatcher because encoding is CPU work rather than I/O.
        myLaunch(Dispatchers.Default, resolver) {
            encodePhotosTask(encPhotoConf, resolver)
        }
    }

    private fun filesUpload(uploadData: TheUploads, resolver: String) {
        // Starts on Main, and any move to another dispatcher is left to uploadFilesTask.
        myLaunch(Dispatchers.Main, resolver) {
            uploadFilesTask(uploadData, resolver)
        }
    }

    /**
     * A denial or reaching the prompt limit answers onGeoLocation with an empty value. A grant
     * runs geoLocationTask on Main with errors sent to onGeoLocation_error. When a prompt is shown
     * instead, the onLocationPermission callback calls this method again.
     */
    private fun getLocation() {
        getLocationPermission { result ->
            if (!result) {
                evaluateJs(onGeolocationResolver, "")
            } else {
                myLaunch(Dispatchers.Main, onGeolocationResolver) {
                    geoLocationTask()
                }
            }
        }
    }

    /**
     * Builds nested Gson objects that evaluateJs sends as {"value":{..., "deviceInfo":{...}}}.
     * String settings are read with the same getSetting lookups used elsewhere, and "version" is
     * always 123.
     */
    private fun createDeviceData(): JsonObject {
        val license = JsonObject()
        license.addProperty("device_name", MiscHelpers.getDeviceModel())
        license.addProperty("license_name", "WeCaptureAndroid")
        license.addProperty("os", "Android")
        license.addProperty("os_version", Build.VERSION.SDK_INT)
        license.addProperty("acc_code", SettingTool.getSetting(this, "AccountCode"))
        license.addProperty("unique_code", SettingTool.getDeviceSerial(this))
        license.addProperty("owner", SettingTool.getSetting(this, "CreatedBy"))
        license.addProperty("version", 123)

        val deviceData = JsonObject()
        deviceData.addProperty("doRecognition", SettingTool.getBoolSetting(this, "RecognizeRegistration"))
        deviceData.addProperty("appPassword", SettingTool.getSetting(this, "AppPassword", ""))
        deviceData.addProperty("usePhotoStages", SettingTool.getBoolSetting(this, "IsOrderedTake"))
        deviceData.addProperty("labelOnPhotos", SettingTool.getBoolSetting(this, "ImageText"))
        deviceData.addProperty("signOnGlass", SettingTool.getBoolSetting(this, "ApexPdf"))
        deviceData.addProperty("isTimestamp", SettingTool.getBoolSetting(this, "IsTimestamp"))
        deviceData.addProperty("isCustomMode", SettingTool.getBoolSetting(this, "IsCustomMode"))
        deviceData.addProperty("country", SettingTool.getSetting(this, "Country"))
        deviceData.addProperty("createdBy", SettingTool.getSetting(this, "CreatedBy"))
        deviceData.addProperty("email", SettingTool.getSetting(this, "Email"))
        deviceData.add("deviceInfo", license)

        return deviceData
    }

    private fun onBackBtnPress() {
        evaluateJs(onBackBtnPressResolver, "")
    }

    /**
     * Only coarse location is checked, although both fine and coarse are requested, so a
     * coarse-only grant counts as granted.
     */
    private fun getLocationPermission(locationCallback: (result: Boolean) -> Unit) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (mLocationRequestedTimes >= 2) {
                locationCallback(false)
                return
            }
            mLocationRequestedTimes++
            onLocationPermission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        } else {
            locationCallback(true)
        }
    }

    private fun getAudioPermission(permissionCallback: (result: Boolean) -> Unit) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Same two-prompt limit as location, tracked by its own counter.
            if (mRecordRequestedTimes >= 2) {
                permissionCallback(false)
                return
            }
            mRecordRequestedTimes++
            onRecordPermission.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            permissionCallback(true)
        }
    }

    override fun onReadyForRecord() {
        Log.d("we-int-log", "Audio. Ready to record.")
    }

    /**
     * A null message becomes "No audio error", and the failure is answered on onRecordAudio_error.
     */
    override fun onRecordFailed(errorMessage: String?) {
        processExc(Exception(errorMessage ?: "No audio error"), onRecordAudioResolver)
    }

    /**
     * Must run on the main thread because it drives the WebView. By default, data goes through
     * Gson.toJsonTree under "value", so true becomes {"value":true} and a JsonObject stays nested.
     * With rawEncode, data is placed between double quotes as is, so it must not contain a quote
     * or backslash.
     */
    internal fun evaluateJs(method: String, data: Any?, rawEncode: Boolean = false) {
        if (!rawEncode) {
            val encValue = JsonObject().apply {
                add("value", Gson().toJsonTree(data))
            }

            val js = "javascript:window.WeInterop.${method}(${encValue.toJson()})"

            bind.mainWebView.loadUrl(js)
        } else {
            // data is passed as a quoted string without JSON wrapping
            bind.mainWebView.loadUrl("javascript:window.WeInterop.${method}(\"$data\")")
        }
    }

    /**
     * Coroutines belong to lifecycleScope and are cancelled when the activity is destroyed.
     * excResolver is passed to runAndProcessExc, which handles failures of runner.
     */
    private fun myLaunch(
        dispatcher: CoroutineDispatcher = Dispatchers.Main, excResolver: String, runner: suspend () -> Unit
    ) {
        lifecycleScope.launch(dispatcher) {
            runAndProcessExc(runner, excResolver)
        }
    }

    /**
     * The resolver is normalised to end in "_error" unless it is "onError". For example, "r1"
     * becomes "r1_error", while postMessage's "r1_error" stays unchanged. The exception is
     * reported through ExceptionHandler first, and then the page receives a string such as
     * "IllegalArgumentException: Invalid file path: x" on the UI thread.
     */
    internal fun processExc(ex: Exception, excResolver: String = "onError") {
        var resolver = excResolver

        if (resolver != "onError" && !resolver.endsWith("_error")) {
            resolver += "_error"
        }

        ExceptionHandler.sendException(this, ex)

        runOnUiThread {
            val exclass = (ex::class.simpleName ?: "NoClass").replace("java.lang", "")
            val exMessage = ex.message ?: "No error"
            evaluateJs(resolver, "${exclass}: $exMessage")
        }
    }


}
