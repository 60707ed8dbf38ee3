/*
 * Exercises WebViewActivity's message bridge one call at a time. Each test posts a JSON message
 * with a caller, its argument and a resolver, then reads the reply the activity loads as
 * javascript:window.WeInterop.<name>(...). That name is the resolver, the resolver plus _error for
 * failures, or a fixed method such as onPhotosTaken when the reply comes back through another
 * screen. Before each test, StartActivity launches the WebViewActivity under test. Local HTTP
 * servers, the scanner image property and permissions are arranged inside individual tests, and
 * stopServer releases the server and the property afterwards.
 */
package com.valmeno.we_capture

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpServer
import com.valmeno.we_capture.helper.SettingTool
import com.valmeno.we_capture.storage.BinaryStorageHL
import com.valraria.weestimate.StartActivity
import com.valraria.weestimate.main.BarcodeScanner
import com.valraria.weestimate.main.SettingsActivity
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.olddesign.MainRepairActivity
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.ZoneId
import javax.imageio.ImageIO
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class WebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var web: WebViewActivity
    private lateinit var webView: WebView
    /**
     * Set only by startServer; stopServer skips it when a test started no server.
     */
    private var server: HttpServer? = null

    /** Opens the web UI as a new install does: StartActivity with no account code. */
    @Before
    fun openFromStart() {
        // Set before StartActivity is built, so any server request made during startup goes to the
        // test value.
        WeServerRequest.BaseServerUrl = "http://127.0.0.1:9/"
        SettingTool.setSetting(app, "WebUiUrl", "http://127.0.0.1:9/web-ui")
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // WebViewActivity is built from the intent StartActivity actually started, so it receives
        // whatever extras a new install would pass.
        web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        webView = web.findViewById(com.valraria.weestimate.webview.R.id.main_web_view)
    }

    @After
    fun stopServer() {
        // stop(0) closes the server immediately, without waiting for open exchanges.
        server?.stop(0)
        // Cleared so the image set by the barcode test does not reach later tests in the same JVM.
        System.clearProperty(ZXingScannerView.IMAGE_PROPERTY)
    }

    /** The page's call: Android.postMessage(json). */
    private fun post(caller: String, argument: String, resolver: String = "res") =
        web.postMessage("""{"caller":"$caller","argument":$argument,"resolver":"$resolver"}""")

    /** Waits for window.WeInterop.<method>(...) and returns what it is called with. */
    private fun answer(method: String): String {
        // Polls for up to 15 s. Each round idles the main looper so queued answers run, then
        // inspects the last loaded URL. Only the most recent load counts, so a later answer
        // replaces an earlier one.
        val prefix = "javascript:window.WeInterop.$method("
        val deadline = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(webView).lastLoadedUrl
            if (js != null && js.startsWith(prefix)) return js.removePrefix(prefix).removeSuffix(")")
            // Fails with the last URL seen, which separates a reply to the wrong method from no
            // reply at all.
            check(System.currentTimeMillis() < deadline) { "No answer to $method; last: $js" }
            Thread.sleep(10)
        }
    }

    /**
     * The value can be any JSON type: String, Boolean, JSONObject or JSONArray, which the tests
     * cast as needed.
     */
    private fun value(method: String): Any = JSONObject(answer(method)).get("value")

    /** Room refuses the main thread; the WebView calls its client on a background thread too. */
    private fun <T> background(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching captures any exception on the thread so getOrThrow can rethrow it on the
        // test thread.
        val thread = Thread { result = runCatching(block) }
        thread.start()
        // join guarantees that result has been written and is visible before it is read.
        thread.join()
        return result!!.getOrThrow()
    }

    private fun startServer(path: String, contentType: String, body: String, received: MutableList<String>): String {
        // Port 0 lets the system choose a free port; the second 0 requests the default backlog.
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        httpServer.createContext(path) { exchange ->
            received.add(exchange.requestBody.readBytes().decodeToString())
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", contentType)
            // The length is given in bytes, not characters.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        httpServer.start()
        server = httpServer
        return "http://127.0.0.1:${httpServer.address.port}"
    }

    private fun writeJpeg(file: File, width: Int, height: Int) {
        // Writes a black JPEG of the given size, creating parent folders first; only the
        // dimensions and the file's existence matter.
        file.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
    }

    @Test
    fun pageStorageKeepsItemsInRoom() {
        post("setStorageItem", """{"key":"draft","value":"job 42"}""", "set1")
        // Setters answer with an empty string under their resolver.
        assertEquals("", value("set1"))
        post("getStorageItem", """{"value":"draft"}""", "get1")
        assertEquals("job 42", value("get1"))
        post("deleteStorageItem", """{"value":"draft"}""", "del1")
        assertEquals("", value("del1"))
        post("getStorageItem", """{"value":"draft"}""", "get2")
        // A deleted key reads back as an empty string, not as null.
        assertEquals("", value("get2"))

        val key = "http://127.0.0.1:9/webapp.example/css/site.css"
        // Stores a cache entry directly so clearCustomWebCache has something to remove.
        background { BinaryStorageHL.setItem(key, "text/css", "utf-8", "body{}".toByteArray(), app) }
        post("clearCustomWebCache", "{}", "clear1")
        assertEquals("", value("clear1"))
        assertNull(background { BinaryStorageHL.getItem(key, app) })
        // Clearing also empties the web_cache folder under filesDir, which must still exist
        // afterwards.
        assertEquals(0, File(app.filesDir, "web_cache").listFiles()!!.size)
    }

    @Test
    fun settingsAndDeviceData() {
        post("setBoolSetting", """{"key":"IsTimestamp","value":true}""", "sb")
        // setBoolSetting answers with the text {}, while the getters answer with the stored value
        // in its own type.
        assertEquals("{}", value("sb"))
        post("getBoolSetting", """{"value":"IsTimestamp"}""", "gb")
        assertEquals(true, value("gb"))
        post("setStringSetting", """{"key":"Country","value":"NZ"}""", "ss")
        post("getStringSetting", """{"value":"Country"}""", "gs")
        assertEquals("NZ", value("gs"))

        post("getDeviceData", "{}", "dd")
        val device = value("dd") as JSONObject
        assertEquals(true, device.getBoolean("isTimestamp"))
        assertEquals("NZ", device.getString("country"))
        val info = device.getJSONObject("deviceInfo")
        assertEquals("Android", info.getString("os"))
        // The account code is empty because StartActivity ran without one; unique_code is always
        // 64 characters long.
        assertEquals("", info.getString("acc_code"))
        assertEquals(64, info.getString("unique_code").length)

        post("getDate", "{}", "date")
        // The date comes back as local text in the form year-month-day hours:minutes:seconds.
        assertTrue((value("date") as String).matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d""")))

        // The value is the string true or false, not a boolean: true locks the activity to
        // landscape, false to portrait.
        post("lockToOrientation", """{"value":"true"}""", "lock")
        assertEquals("", value("lock"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.requestedOrientation)
        post("lockToOrientation", """{"value":"false"}""", "lock2")
        // Called only to wait for the answer before the orientation is checked.
        value("lock2")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.requestedOrientation)
    }

    @Test
    fun filesInsideTheFilesFolder() {
        File(app.filesDir, "docs/sub").mkdirs()
        File(app.filesDir, "docs/a.txt").writeText("hello")
        File(app.filesDir, "docs/b.txt").writeText("bye")

        post("fetchFile", """{"value":"docs/a.txt"}""", "fetch")
        // fetchFile answers with the file's Base64 as a JSON string, quoted here because the raw
        // answer text is compared.
        assertEquals("\"aGVsbG8=\"", answer("fetch"))

        post("listFiles", """{"value":"docs"}""", "list")
        val list = value("list") as JSONArray
        // Names are relative to the listed folder, and folders are marked with a trailing slash.
        assertEquals(setOf("a.txt", "b.txt", "sub/"), (0 until list.length()).map { list.getString(it) }.toSet())

        post("listFilesAdvanced", """{"value":"docs"}""", "adv")
        val adv = value("adv") as JSONObject
        assertEquals("", adv.getString("excMessage"))
        val entries = adv.getJSONArray("list").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .associateBy { it.getString("fileName") }
        assertTrue(entries.getValue("sub/").getBoolean("isDir"))
        assertFalse(entries.getValue("a.txt").getBoolean("isDir"))
        // size is the length in bytes: 5 for the text written above.
        assertEquals(5, entries.getValue("a.txt").getLong("size"))

        post("deleteFiles", """{"value":["docs/b.txt"]}""", "del")
        // deleteFiles answers {} even for paths it refuses, as the next test shows.
        assertEquals("{}", value("del"))
        assertFalse(File(app.filesDir, "docs/b.txt").exists())
    }

    @Test
    fun pathsOutsideTheFilesFolderAreRefused() {
        val outside = File(app.filesDir.parentFile, "outside.txt").apply { writeText("secret") }

        post("fetchFile", """{"value":"../outside.txt"}""", "fetch")
        // A path that escapes filesDir is rejected, and the exception's simple class name and
        // message are sent under the resolver plus _error.
        assertEquals("IllegalArgumentException: Invalid file path: ../outside.txt", value("fetch_error"))

        post("deleteFiles", """{"value":["../outside.txt"]}""", "del")
        // Refused deletions give no sign: the answer is the same {} and the outside file survives.
        assertEquals("{}", value("del"))
        assertTrue(outside.exists())

        post("listFiles", """{"value":".."}""", "list")
        // listFiles of .. yields an empty array instead of an error, while listFilesAdvanced
        // reports the problem in excMessage.
        assertEquals(0, (value("list") as JSONArray).length())

        post("listFilesAdvanced", """{"value":".."}""", "adv")
        assertTrue((value("adv") as JSONObject).getString("excMessage").contains("outside files dir"))
    }

    @Test
    fun filesUploadPostsEachFileAndAnswersPerFile() {
        File(app.filesDir, "docs").mkdirs()
        File(app.filesDir, "docs/a.txt").writeText("hello upload")
        val received = mutableListOf<String>()
        val url = startServer("/upload", "text/plain", "stored", received) + "/upload"

        // The second pair points outside filesDir, so only the first may be uploaded.
        post("filesUpload", """{"url":"$url","timeout":5,"parallelCount":2,"uploadPairs":[
            {"fileParamName":"file","fileName":"a.txt","requestId":7,"extraParams":[{"name":"job","value":"J1"}],"nativePath":"docs/a.txt"},
            {"fileParamName":"file","fileName":"x.txt","requestId":8,"nativePath":"../outside.txt"}]}""", "up")
        val results = (value("up") as JSONArray).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

        assertEquals(7, results[0].getInt("requestId"))
        assertEquals(200, results[0].getInt("status"))
        assertEquals("stored", results[0].getString("response"))
        assertEquals(8, results[1].getInt("requestId"))
        // Results come back in request order, one per pair and each carrying its requestId, and a
        // refused path does not stop the others.
        assertEquals("File path is outside of the files directory", results[1].getString("excMessage"))

        // Only the valid file reached the server, as one multipart body holding the extra field,
        // the file name and the content.
        assertEquals(1, received.size)
        assertTrue(received[0].contains("name=\"job\""))
        assertTrue(received[0].contains("J1"))
        assertTrue(received[0].contains("filename=\"a.txt\""))
        assertTrue(received[0].contains("hello upload"))
    }

    /**
     * Serves the file whose absolute path is the URI path, as a gallery pick would. It answers
     * name and size queries and opens files read-only.
     */
    class PhotoProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val file = File(uri.path!!)
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
                .apply { addRow(arrayOf<Any>(file.name, file.length())) }
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Test
    fun openGalleryCopiesPhotosWithTheirExifDate() {
        // Registers the provider under the authority used in the picked URI below.
        Robolectric.setupContentProvider(PhotoProvider::class.java, "test.photos")
        val source = File(app.cacheDir, "picked/IMG_1.jpg")
        writeJpeg(source, 40, 30)
        ExifInterface(source.path).apply {
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2021:05:06 07:08:09")
            saveAttributes()
        }

        post("openGallery", "{}", "gal")
        val pick = shadowOf(web).nextStartedActivityForResult.intent
        // The URI's path is the source file's absolute path, which PhotoProvider opens directly.
        val picked = Intent().setData(Uri.parse("content://test.photos${source.path}"))
        // Delivering the pick result is what makes the activity copy the photo and answer
        // onPhotosTaken.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, picked)

        val photos = value("onPhotosTaken") as JSONArray
        assertEquals(1, photos.length())
        // The copy goes into a numbered photos_ folder under filesDir and keeps the original name.
        assertTrue(photos.getString(0).matches(Regex("""photos_\d+/IMG_1\.jpg""")))
        val copy = File(app.filesDir, photos.getString(0))
        assertEquals(source.length(), copy.length())
        // The copy's modification time is taken from the EXIF original date, read in the system
        // time zone.
        val exifDate = LocalDateTime.of(2021, 5, 6, 7, 8, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(exifDate, copy.lastModified())
    }

    @Test
    fun photoEncodeResizesThePhotoInPlace() {
        val photo = File(app.filesDir, "photos_1/p.jpg")
        writeJpeg(photo, 400, 300)

        // maxLen caps the longer side while keeping the aspect ratio, so 400×300 becomes 200×150.
        post("photoEncode", """{"maxLen":200,"quality":80,"photoPathes":["photos_1/p.jpg"],
            "outLine1":"Job 1 {{date_time_std}}","outLine2":"Claim 2"}""", "enc")
        assertEquals("{}", value("enc"))

        // inJustDecodeBounds reads only the dimensions of the rewritten file, without decoding its
        // pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.path, bounds)
        assertEquals(200, bounds.outWidth)
        assertEquals(150, bounds.outHeight)
    }

    @Test
    fun recordAudioAnswersWithTheCopiedRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        post("recordAudio", "{}", "rec")
        shadowOf(Looper.getMainLooper()).idle()

        // The recording dialog is a DialogFragment tagged RECORD, and pressing its positive button
        // makes the activity answer onRecordAudio.
        val dialog = (web.supportFragmentManager.findFragmentByTag("RECORD") as DialogFragment).dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val path = value("onRecordAudio") as String
        // The backreference requires the folder number and the file name to be the same number.
        assertTrue(path.matches(Regex("""audio_(\d+)/\1\.m4a""")))
        assertTrue(File(app.filesDir, path).length() > 44)
    }

    @Test
    fun startBarcodeAnswersWithTheDecodedCode() {
        val matrix = QRCodeWriter().encode("VIN-1HGCM82633A004352", BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // Copies the bit matrix as black modules on a white background so the scanner can decode
        // it.
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = File(app.cacheDir, "qr.png").apply { ImageIO.write(image, "png", this) }
        // The scanner view is given this image through its IMAGE_PROPERTY.
        System.setProperty(ZXingScannerView.IMAGE_PROPERTY, png.path)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        // The barcode formats are a JSON array encoded inside a string value.
        post("startBarcode", """{"value":"[\"QR_CODE\"]"}""", "bar")
        val scan = shadowOf(web).nextStartedActivityForResult.intent
        assertEquals(BarcodeScanner::class.java.name, scan.component!!.className)
        val scanner = Robolectric.buildActivity(BarcodeScanner::class.java, scan).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The scanner finishes on its own once it has decoded the image.
        assertTrue(scanner.isFinishing)

        shadowOf(web).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("VIN-1HGCM82633A004352", value("onBarCodeResult"))
    }

    @Test
    fun geoLocationAnswersWithTheDeviceFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // This simulated GPS location is what the activity must report back to the page.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -36.8485
            longitude = 174.7633
            time = System.currentTimeMillis()
        })

        post("geoLocation", "{}", "geo")
        val fix = value("onGeoLocation") as JSONObject
        // Compared with a 1e-9 tolerance because the values pass through JSON doubles.
        assertEquals(-36.8485, fix.getDouble("latitude"), 1e-9)
        assertEquals(174.7633, fix.getDouble("longitude"), 1e-9)
    }

    @Test
    fun intentsAndBackKey() {
        // Uses post's default resolver; these calls are checked only through the intents they
        // start.
        post("openEmail", """{"toAddress":"desk@example.com","subject":"Job","body":"Hi"}""")
        var intent = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("mailto:desk@example.com?subject=Job&body=Hi", intent.dataString)

        post("openPhoneCall", """{"value":"0211234567"}""")
        intent = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:0211234567", intent.dataString)

        post("startBrowser", """{"value":"http://127.0.0.1:9/help"}""")
        intent = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1:9/help", intent.dataString)

        post("openSettings", "{}")
        assertEquals(SettingsActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)

        post("triggerMainScreen", "{}")
        assertEquals(MainRepairActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        // Switching to the main screen also sets the ChangeAppMode setting.
        assertTrue(SettingTool.getBoolSetting(app, "ChangeAppMode"))

        web.onBackPressedDispatcher.onBackPressed()
        // Back is passed to the page as an onBackBtnPress call with an empty value.
        assertEquals("", value("onBackBtnPress"))

        post("triggerPageReload", "{}")
        // A reload finishes this activity and starts a new WebViewActivity.
        assertTrue(web.isFinishing)
        assertEquals(WebViewActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineModeServesPageFilesFromTheCache() {
        // With OfflineMode on, the client serves page files through its own cache.
        SettingTool.setBoolSetting(app, "OfflineMode", true)
        val received = mutableListOf<String>()
        val url = startServer("/webapp.example/css/", "text/css; charset=utf-8", "body{color:red}", received) +
            "/webapp.example/css/site.css"
        // A minimal request object in which only the method varies.
        fun request(method: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = method
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(webView).webViewClient

        // The first GET reaches the server; the answer keeps the body but drops the charset from
        // the MIME type.
        val first = background { client.shouldInterceptRequest(webView, request("GET"))!! }
        assertEquals("text/css", first.mimeType)
        assertEquals("body{color:red}", first.data.readBytes().decodeToString())
        server!!.stop(0)
        // With the server stopped, the same request is served from the cache, and received still
        // holds one request.
        val cached = background { client.shouldInterceptRequest(webView, request("GET"))!! }
        assertEquals("body{color:red}", cached.data.readBytes().decodeToString())
        assertEquals(1, received.size)

        // Non-GET requests are not intercepted; returning null lets the WebView load them itself.
        assertNull(background { client.shouldInterceptRequest(webView, request("POST")) })
    }

    @Test
    fun errorsAnswerTheResolversErrorMethod() {
        // A non-object argument throws out of postMessage instead of producing an answer.
        assertThrows(JSONException::class.java) {
            web.postMessage("""{"caller":"getDate","argument":"today","resolver":"d"}""")
        }

        post("noSuchCall", "{}", "x")
        // An unknown caller is answered under the resolver plus _error, with the exception's class
        // name and message.
        assertEquals("Exception: Request not found: noSuchCall", value("x_error"))

        post("getBoolSetting", "{}", "b")
        // A missing value field reports the JSONException message the same way.
        assertEquals("JSONException: No value for value", value("b_error"))
    }
}
