/*
 * Hosts a web UI in a WebView and connects it to native screens: the page calls the
 * @JavascriptInterface methods exposed as "Android", and each one moves to the UI thread and
 * starts a camera, gallery, barcode scanner, date picker or settings screen. Results come back
 * through onActivityResult or the recognition broadcast receiver and are pushed into the page by
 * callJsMethod. Camera and gallery flows share mTempEstimate: it is created before the native
 * screen starts, reloaded or filled when the result arrives, uploaded on a background thread by
 * uploadMain, and deleted by clearEstimate. Sensor orientation changes are held back while
 * imagesLoading is true and applied once the upload ends.
 */
package com.valraria.weestimate.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.valraria.weestimate.main.AltCamera
import com.valraria.weestimate.main.BarcodeScanner
import com.valraria.weestimate.main.OrderedPhotos
import com.valraria.weestimate.main.SettingsActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.CameraHelpers.OrientationListener
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.helpers.FilterExceptions
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.service.RecognitionService
import com.valraria.weestimate.main.types.DateTime
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.ScreenOrientation
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.DateTimePicker
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.main.ui.SimpleDateTimePicker
import com.valraria.weestimate.main.upload.UploadMethods
import com.valraria.weestimate.olddesign.MainOldActivity
import com.tangxiaolv.telegramgallery.GalleryActivity
import com.tangxiaolv.telegramgallery.GalleryConfig

import java.util.Date

import kotlinx.android.synthetic.main.activity_web_view.*

import org.json.JSONArray
import org.json.JSONObject

class WebViewActivity : AppCompatActivity() {

    /**
     * Request codes that let onActivityResult tell which native screen returned; each flow needs
     * its own value.
     */
    private val CAMERA: Int = 1
    private val GALLERY_SELECT: Int = 2
    private val BARCODE_SCAN: Int = 3
    private val UPLOAD_PHOTOS: Int = 4

    /**
     * Loaded on start and on retry; its scheme, host and port also decide which links stay inside
     * the WebView (see isWebUiPage).
     */
    private val WEB_UI_URL = "https://web-host.example/web-ui"

    /**
     * Estimate for the camera or gallery flow in progress, or null when none is active; its id
     * links the history entry to the result read back in onActivityResult.
     */
    private var mTempEstimate: UEstimate? = null
    private var mSuccessfulLoad = false
    /**
     * Set only by main-frame errors; onPageFinished still fires after an error, and this flag
     * stops it from hiding the refresh button.
     */
    private var mLoadError = false
    /**
     * True while the "press back again" snackbar is visible; a second back press in that window
     * closes the activity.
     */
    private var mBackPressed = false

    private lateinit var mOrientationListener: OrientationListener
    /**
     * Stays true from a sensor change until changeOrientation applies it, so a rotation during an
     * upload is applied after the upload.
     */
    private var needChangeOrintation = false

    /**
     * True from the start of uploadMain until its UI-thread success or error block runs.
     */
    private var imagesLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // "landscape" locks the screen here; "all" lets orientationChanged follow the sensor; any
        // other value leaves the default.
        if (resources.getString(R.string.web_view_orientation) == "landscape")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        createWebView()
        loadPage()

        // The listener is only enabled in onResume; its Runnable calls orientationChanged.
        mOrientationListener = OrientationListener(this, Runnable { orientationChanged() })
    }

    override fun onResume() {
        val context = this

        // A stored RestartApp flag is cleared first so it triggers once, then the activity
        // finishes with result code 10; execution still continues into super.onResume and receiver
        // registration, which onPause balances.
        if(SettingTool.getBoolSetting(context, "RestartApp", false)){
            SettingTool.setBoolSetting(context, "RestartApp", false)
            setResult(10)
            finish()
        }

        super.onResume()
        // Registered here and unregistered in onPause, so recognition broadcasts only reach this
        // activity while it is in the foreground.
        registerReceiver(mReceiver, IntentFilter("com.example.weestimate.RECOGNITION_NUMBER"))

        // Without orientation support the listener is set to IGNORE_ANGLE and an error is logged.
        if(mOrientationListener.canDetectOrientation())
            mOrientationListener.enable()
        else {
            ExceptionHandler.putString(context, "WebView can not detect orientation!", LogLevel.Error)
            mOrientationListener.deviceAngle = mOrientationListener.IGNORE_ANGLE
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mReceiver)
        mOrientationListener.disable()
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun createWebView() {
        // The web UI needs JavaScript and DOM storage; addJavascriptInterface below exposes this
        // activity's @JavascriptInterface methods to the page as window.Android.
        main_web_view.settings.javaScriptEnabled = true
        main_web_view.settings.domStorageEnabled = true

        main_web_view.isScrollbarFadingEnabled = false
        main_web_view.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        // Lets the page start media playback without a tap; this setting is applied only when the
        // SDK level is above 17.
        if (android.os.Build.VERSION.SDK_INT > 17) {
            main_web_view.settings.mediaPlaybackRequiresUserGesture = false
        }

        main_web_view.addJavascriptInterface(this, "Android")

        main_web_view.webViewClient = object : WebViewClient() {
            // Both overloads route through handleNavigation; the String variant covers older API
            // levels that never call the request-based one.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleNavigation(request.url)

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                handleNavigation(Uri.parse(url))

            // This also fires after a failed load, so mSuccessfulLoad and the refresh button are
            // only changed when no main-frame error was recorded.
            override fun onPageFinished(view: WebView, url: String) {
                web_progress_bar.visibility = View.GONE
                if(!mLoadError) {
                    mSuccessfulLoad = true
                    refresh.visibility = View.GONE
                }
            }

            // Errors for subresources such as images or scripts are ignored; only a main-frame
            // failure shows the toast and the refresh button.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame != true)
                    return
                GenHelpers.showToast(this@WebViewActivity, getString(R.string.load_page_error))
                refresh.visibility = View.VISIBLE
                mLoadError = true
            }
        }
    }

    private fun isWebUiPage(uri: Uri): Boolean {
        val base = Uri.parse(WEB_UI_URL)
        return base.scheme.equals(uri.scheme, ignoreCase = true) &&
                base.host.equals(uri.host, ignoreCase = true) &&
                base.port == uri.port
    }

    /**
     * Returning false lets the WebView load the URI itself; any other URI goes to an external app
     * via ACTION_VIEW. If no app matches, the exception is logged and navigation is still blocked
     * by returning true.
     */
    private fun handleNavigation(uri: Uri): Boolean {
        if (isWebUiPage(uri))
            return false

        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (ex: ActivityNotFoundException) {
            ExceptionHandler.processException(this, ex)
        }
        return true
    }

    /**
     * A retry after a failed load stops with a toast while offline and leaves the refresh button
     * visible; the first load, with mLoadError false, always proceeds.
     */
    private fun loadPage(){
        val context = this
        if(mLoadError && !NetworkTools.isNetworkAvailable(context)){
            GenHelpers.showToast(context, getString(R.string.missing_internet_connection))
            return
        }

        mLoadError = false
        refresh.visibility = View.GONE
        web_progress_bar.visibility = View.VISIBLE
        main_web_view.loadUrl(WEB_UI_URL)
    }

    /**
     * JavaScript interface calls arrive on a WebView background thread, so each bridge method
     * posts its work to the UI thread, where WebView and activity calls must run.
     */
    @JavascriptInterface
    fun getDeviceData(){
        runOnUiThread {
            try {
                val data = createDeviceData()
                // The device data is JSON object text, inserted unquoted so the page receives it
                // as an object literal.
                main_web_view.loadUrl("javascript:window.WeInterop.onReceiveDeviceData($data)")
            } catch (ex: Exception){
                ExceptionHandler.processException(this, ex)
            }
        }
    }

    @JavascriptInterface
    fun startBarcode(){
        runOnUiThread {
            try {
                nativeStartBarcode()
            }catch (ex: Exception){
                ExceptionHandler.processException(this, ex)
            }
        }
    }

    @JavascriptInterface
    fun startPhotoTaking(cameraConfig: String){
        runOnUiThread {
            try {
                nativeOpenCamera(cameraConfig)
            } catch (ex: Exception){
                ExceptionHandler.processException(this, ex)
            }
        }
    }

    @JavascriptInterface
    fun startChooseGallery(filePrefix: String){

        runOnUiThread {
            try {
                nativeChooseGallery()
            } catch (ex: Exception) {
                ExceptionHandler.processException(this, ex)
            }
        }
    }

    @JavascriptInterface
    fun openDateTime(dateFormat: String){
        runOnUiThread {
            try {
                nativeOpenDateTime(dateFormat)
            } catch (ex: Exception){
                ExceptionHandler.processException(this, ex)
            }
        }
    }

    @JavascriptInterface
    fun openSettings(){
        runOnUiThread {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    @JavascriptInterface
    fun triggerMainScreen(){
        runOnUiThread {
            // ChangeAppMode is stored before the other main screen is launched.
            SettingTool.setBoolSetting(this, "ChangeAppMode", true)
            startActivity(Intent(this, MainOldActivity::class.java))
        }
    }

    @JavascriptInterface
    fun setStringSetting(key: String, value: String){
        runOnUiThread {
            SettingTool.setSetting(this, key, value)
        }
    }

    @JavascriptInterface
    fun setBoolSetting(key: String, value: String){
        runOnUiThread {
            // Only the exact text "true" stores true; "True" or "1" store false.
            val boolValue = value == "true"
            SettingTool.setBoolSetting(this, key, boolValue)
        }
    }

    @JavascriptInterface
    fun getStringSetting(key: String){
        runOnUiThread {
            // A missing key yields an empty string. Single quotes become semicolons before
            // callJsMethod quotes the value, so "it's" reaches the page as "it;s".
            val value: String = SettingTool.getSetting(this, key, "").replace("'", ";" )

            callJsMethod("onStringSettingGet", value)
        }
    }

    @JavascriptInterface
    fun getBoolSetting(key: String){
        runOnUiThread {
            val value: Boolean = SettingTool.getBoolSetting(this, key, false)
            // Sent as the quoted text "true" or "false".
            callJsMethod("onBoolSettingGet", value.toString())
        }
    }

    /**
     * The temp estimate is deleted from history first, even when the list is empty, and in that
     * case nothing is sent to the page.
     */
    private fun onPhotosTaken(urls: List<String>){
        clearEstimate()

        if(urls.isEmpty())
            return

        // Each id is wrapped in double quotes without escaping and passed unquoted, so ids 12 and
        // 13 become ["12","13"].
        var urlsArray = urls.asSequence().map { "\"$it\"" }.joinToString(",", "[", "]")

        callJsMethod("onPhotosTaken", urlsArray, false)
    }

    private fun onBarCodeResult(result: String){
        callJsMethod("onBarCodeResult", result)
    }

    /**
     * Both the camera result and the broadcast receiver feed this; empty results are dropped.
     */
    private fun onRecognitionResult(result: String){
        if(result.isEmpty())
            return

        callJsMethod("onRecognitionResult", result)
    }

    private fun onDateTimeResult(result: String){
        callJsMethod("onDateTimeResult", result)
    }

    /**
     * Device fields are nested under "deviceInfo" inside the camera settings object, and the whole
     * object is returned as JSON text.
     */
    private fun createDeviceData(): String {
        val context = this
        val pInfo = packageManager.getPackageInfo(packageName, 0)

        val deviceData = JSONObject().apply {
            put("device_name", Helpers.getDeviceModel())
            put("license_name", "WeCaptureAndroid")
            put("os", "Android")
            put("os_version", android.os.Build.VERSION.SDK_INT)
            put("acc_code", SettingTool.getAccountCode(context))
            put("unique_code", SettingTool.getDeviceSerial(context))
            put("owner", SettingTool.getSetting(context, "CreatedBy"))
            put("version", pInfo?.versionCode ?: "0")
        }


        val cameraData = JSONObject().apply {
            put("doRecognition", SettingTool.getBoolSetting(context, "RecognizeRegistration"))
            put("appPassword", SettingTool.getSetting(context, "AppPassword", ""))
            put("usePhotoStages", SettingTool.getBoolSetting(context, "IsOrderedTake"))
            put("labelOnPhotos", SettingTool.getBoolSetting(context, "ImageText"))
            put("signOnGlass", SettingTool.getBoolSetting(context, "ApexPdf"))
            put("isTimestamp", SettingTool.getBoolSetting(context, "IsTimestamp"))
            put("isCustomMode", SettingTool.getBoolSetting(context, "IsCustomMode"))
            put("country", SettingTool.getSetting(context, "Country"))
            put("createdBy", SettingTool.getSetting(context, "CreatedBy"))
            put("email", SettingTool.getSetting(context, "Email"))
            put("deviceInfo", deviceData)
        }.toString()

        return cameraData
    }

    private fun nativeOpenDateTime(dateFormat: String){
        // The date format picks a date-only picker or a date-and-time picker; the picker starts at
        // the current time and its result is formatted with the same pattern.
        val onlyDate = DateTime.hasOnlyDate(dateFormat)
        val type = if(onlyDate) DateTimePicker.DateTimeType.DATE else DateTimePicker.DateTimeType.BOTH

        SimpleDateTimePicker
            .make(this, Date(), type) {
                onDateTimeResult(it.getStringDate(dateFormat))
            }
            .show()
    }

    private fun nativeStartBarcode(){
        startActivityForResult(Intent(this, BarcodeScanner::class.java), BARCODE_SCAN)
        overridePendingTransition(com.valraria.weestimate.main.R.anim.fade_in,
                com.valraria.weestimate.main.R.anim.fade_out)
    }

    private fun nativeChooseGallery(){
        // Allows up to 50 photos in multi-select; their paths come back in the "PHOTOS" extra read
        // by onActivityResult.
        val config = GalleryConfig.Build()
            .limitPickPhoto(50)
            .singlePhoto(false)
            .build()

        GalleryActivity.openActivity(this, GALLERY_SELECT, config)
    }

    /**
     * If the config fails to parse, the error is logged and the defaults open the plain camera.
     * Stages count only when non-empty, so {"usePhotoStages":true,"stages":[]} falls through to
     * the registration or plain camera.
     */
    private fun nativeOpenCamera(cameraConfig: String){
        var usePhotoStages = false
        var useRecognition = false
        var stages = JSONArray()

        try{
            val jObj = JSONObject(cameraConfig)
            usePhotoStages = jObj.optBoolean("usePhotoStages", false)
            useRecognition = jObj.optBoolean("doRecognition", false)
            stages = jObj.optJSONArray("stages") ?: JSONArray()

            usePhotoStages = usePhotoStages && stages.length() > 0
        }
        catch (ex: Exception){
            ExceptionHandler.processException(this, ex)
        }


        // Saved as UNSENT before the camera starts; the camera screens receive only its id, and
        // onActivityResult reloads the estimate from history by that id.
        mTempEstimate = UEstimate()
        HistoryX.saveEstimate(this, mTempEstimate!!, EstHistoryType.UNSENT)
        if (usePhotoStages){
            val id = mTempEstimate?.id ?: -1
            val stagesString = stages.toString()

            startActivityForResult(OrderedPhotos.newIntent(this, id, stagesString, useRecognition), CAMERA)
        }
        else {
            if (useRecognition) {
                startActivityForResult(RegistrationCamera.newIntent(this,  mTempEstimate?.id ?: -1L, false), CAMERA)
                registerReceiver(mReceiver, IntentFilter("com.example.weestimate.RECOGNITION_NUMBER"))
            }
            else {
                startActivityForResult(AltCamera.newIntent(this, mTempEstimate?.id ?: -1L), CAMERA)
            }
        }

        // The slide transition applies to whichever camera screen was started.
        overridePendingTransition(R.anim.up_in, R.anim.up_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            if(requestCode == CAMERA) {
                // Any code other than 0 (RESULT_CANCELED) counts as success, including custom
                // codes; on 0 the error message from the result data is shown and the saved
                // estimate is deleted.
                if (resultCode != 0) {

                    // A missing estimate throws, and the outer catch turns that into a log entry
                    // and a toast.
                    val estimate = HistoryX.getEstimate(this,  mTempEstimate?.id ?: -2L)
                        ?: throw Exception("Estimate not found: ${mTempEstimate?.id}")
                    mTempEstimate = estimate

                    mTempEstimate?.let {
                        // With no media the estimate is deleted and nothing is sent. Otherwise the
                        // registration number from the result data goes to the page first (an
                        // empty one is dropped), and then the upload starts.
                        if (it.mediaFiles.isNullOrEmpty()) {
                            clearEstimate()
                            return
                        }

                        onRecognitionResult(RegistrationCamera.getRegNumber(data))
                        uploadMain(mTempEstimate!!)
                    }?:clearEstimate()
                } else {
                    GenHelpers.showErrorAlert(this, AltCamera.getErrorMessage(data))
                    HistoryX.deleteEstimate(this,mTempEstimate?.id ?: -1L)
                }
            }

            if(requestCode == GALLERY_SELECT && resultCode == Activity.RESULT_OK) {
                // A missing extra gives an empty list, so the fresh estimate has no media and is
                // cleared.
                val data = data?.getStringArrayListExtra("PHOTOS")?: arrayListOf()
                mTempEstimate = UEstimate()
                EstimateHelpers.registerGalleryPhotos(this, mTempEstimate!!, data.toList())

                mTempEstimate?.let {
                    if (it.mediaFiles.isNullOrEmpty()) {
                        clearEstimate()
                        return
                    }

                    uploadMain(mTempEstimate!!)
                }?:clearEstimate()
            }

            if(requestCode == BARCODE_SCAN && resultCode == Activity.RESULT_OK){
                var barcode = BarcodeScanner.getBarcodeFromData(data, false)
                onBarCodeResult(barcode)
            }
        }
        catch (ex: Exception){
            // Any failure in any branch ends here; mTempEstimate may still be set afterwards.
            ExceptionHandler.processException(this, ex)
            GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.activity_result_error))
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then runs the work on a plain thread. The
     * network is checked first, and the estimate is saved as UNSENT after encodeFiles and before
     * the upload.
     */
    private fun uploadMain(curEst: UEstimate){
        imagesLoading = true

        val dialog = ProgressDialog.show(this, null, getString(R.string.upload_photos), true, false)

        Thread{
            var internetException = false

            try {
                if(!NetworkTools.isNetworkAvailable(this)) {
                    internetException = true
                    throw Exception(getString(com.valraria.weestimate.main.R.string.missing_internet_connection))
                }

                curEst.encodeFiles(this@WebViewActivity)
                HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)

                var ids = UploadMethods.uploadAllMedia(this, curEst)

                // imagesLoading is cleared before changeOrientation so a rotation deferred during
                // the upload is applied now.
                runOnUiThread {
                    GenHelpers.dismissProgress(this@WebViewActivity, dialog)
                    onPhotosTaken(ids)
                    imagesLoading = false
                    changeOrientation()
                }
            } catch (ex: Exception) {
                // Missing network and the lost_all_photos message, matched by localized text, are
                // logged as warnings; other failures are logged together with the estimate.
                if ((internetException) || (ex.message == getString(com.valraria.weestimate.main.R.string.lost_all_photos)))
                    ExceptionHandler.processException(this, ex, LogLevel.Warning)
                else
                    ExceptionHandler.processExceptionWithParams(this, curEst, ex)

                runOnUiThread {
                    GenHelpers.dismissProgress(this@WebViewActivity, dialog)
                    // Retry in this dialog runs uploadMain again with the same estimate; Cancel
                    // deletes it.
                    showErrorDialog(ex, curEst)
                    imagesLoading = false
                    changeOrientation()
                }
            }
        }.start()
    }

    /**
     * With isString false the value is inserted raw, so callers such as onPhotosTaken must pass
     * valid JavaScript. Every caller runs on the UI thread, which loadUrl requires.
     */
    private fun callJsMethod(methodName: String, value: String, isString: Boolean = true){

        // String values are passed as escaped JS string literals
        val parameter = if (isString) JSONObject.quote(value) else value

        main_web_view.loadUrl("javascript:window.WeInterop.$methodName($parameter)")
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try{
                if (intent != null) {
                    // Only the first component of the response is used; a null intent is ignored
                    // and exceptions are logged.
                    val (result) = RecognitionService.getResponse(intent)
                    onRecognitionResult(result)
                }
            }
            catch (ex: Exception){
                ExceptionHandler.processException(context, ex)
            }
        }
    }

    /**
     * WebView history is used first; after that, leaving takes two back presses within the
     * snackbar's short duration.
     */
    override fun onBackPressed() {
        if(main_web_view.canGoBack())
            main_web_view.goBack()
        else if(mBackPressed){
            super.onBackPressed()
        }
        else {
            mBackPressed = true
            Snackbar.make(web_view_drawer_layout, getString(R.string.back_pressed_text), Snackbar.LENGTH_SHORT)
                    .addCallback(object : Snackbar.Callback(){
                        override fun onDismissed(snackbar: Snackbar?, event: Int) {
                            mBackPressed = false
                        }

                        override fun onShown(sb: Snackbar?) {  }

                    }).show()
        }
    }

    /**
     * The sensor is ignored unless the orientation resource is "all"; during an upload the change
     * is only recorded.
     */
    private fun orientationChanged(){
        if(resources.getString(R.string.web_view_orientation) != "all")
            return

        needChangeOrintation = true

        if(!imagesLoading)
            changeOrientation()
    }

    /**
     * The flag is cleared first, so repeated calls do nothing until the next sensor change; each
     * ScreenOrientation value maps to the matching ActivityInfo constant.
     */
    private fun changeOrientation() {
        if(needChangeOrintation) {
            needChangeOrintation = false
            requestedOrientation = when (mOrientationListener.screenOrientation) {
                ScreenOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ScreenOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ScreenOrientation.REVERSE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                ScreenOrientation.REVERSE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
        }
    }

    /**
     * The dialog cannot be dismissed without a choice, and its message comes from
     * FilterExceptions.
     */
    private fun showErrorDialog(ex: Exception, curEst: UEstimate) {
        val context = this
        val errorMessage = FilterExceptions.getUserException(context, ex)

        val builder = AlertDialog.Builder(context)
        with(builder){
            setCancelable(false)
            setTitle("Error")
            setMessage(errorMessage)
            setNegativeButton("Cancel"){_,_ -> clearEstimate()}
            setPositiveButton("Retry"){ _, _ -> uploadMain(curEst)}
            show()
        }
    }

    /**
     * Deletes by id, using -1 when there is no estimate, then forgets the reference.
     */
    private fun clearEstimate() {
        HistoryX.deleteEstimate(this, mTempEstimate?.id ?: -1L)
        mTempEstimate = null
    }
}
