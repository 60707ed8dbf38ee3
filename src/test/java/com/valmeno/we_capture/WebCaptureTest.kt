/*
 * Drives each capture call end to end under Robolectric. A test posts a JSON message to the
 * activity's JavaScript bridge, starts the screen the activity launched for a result, presses that
 * screen's buttons, hands the result back, and then reads the answer the activity loaded into the
 * WebView as a javascript: URL. Setup writes a 64×48 JPEG and points the camerax.image property at
 * it, so every saved photo must match that file byte for byte. The helpers post, click and
 * returnTo idle the main looper after acting. waitUntil advances the looper clock in steps until a
 * condition holds, which lets background saves and navigation complete.
 */
package com.valmeno.we_capture

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonParser
import com.valmeno.we_capture.contracts.OpenCameraContract
import com.valmeno.we_capture.fragments.PreviewFragment
import com.valmeno.we_capture.fragments.PreviewOnlyFragment
import com.valmeno.we_capture.fragments.PreviewVideoFragment
import com.valmeno.we_capture.helper.SettingTool
import com.valmeno.we_capture.types.CameraConfig
import com.valmeno.we_capture.types.StageDesc
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import com.valraria.weestimate.webview.R as WebR

/**
 * The page's capture calls (openCamera, takeVideo, videoPreview) made through WebViewActivity's
 * JavaScript interface object, with the real screens: the old camera API on Robolectric's camera
 * (plus SuppliedPictureCamera), CameraX on its stand-in; both take the JPEG the run supplies.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SuppliedPictureCamera::class, ReadyTextureView::class])
class WebCaptureTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Reference bytes: assertSuppliedPictures compares every photo the screens save against this
     * file's content.
     */
    private lateinit var picture: File

    @Before
    fun setUp() {
        // Set before any WebViewActivity is built, so every test opens the web UI with the same
        // fixed setting.
        SettingTool.setSetting(app, "WebUiUrl", "http://127.0.0.1:9/web-ui")
        // Granted up front so the camera screens go ahead without a permission prompt; audio is
        // needed by the video recorder.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Declares a camera feature so any hasSystemFeature check in the screens sees a camera.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        picture = File(app.cacheDir, "supplied.jpg")
        // Fills the image with colours that change from column to column; only the resulting file
        // bytes matter, because saved photos are compared to them.
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, 0x3366CC + x)
        ImageIO.write(image, "jpg", picture)
        System.setProperty("camerax.image", picture.path)
        // Cleared so a video path set by the recording test does not carry over into later tests;
        // only that test sets it.
        System.clearProperty("camerax.video")
    }

    // ---------------------------------------------------------------- the page and its answers

    private fun webUi(): WebViewActivity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()

    /**
     * shadowOf on this view exposes the registered JavaScript interfaces and the last URL loaded,
     * which post and answer rely on.
     */
    private fun webView(page: WebViewActivity) = page.findViewById<WebView>(WebR.id.main_web_view)!!

    /**
     * Acts as the page calling Android.postMessage. The argument is pasted in raw, so it must
     * itself be valid JSON, and the resolver is the WeInterop method the answer is addressed to.
     */
    private fun post(page: WebViewActivity, caller: String, argument: String, resolver: String = "r1") {
        // Fetches the object registered under the name Android, so the call reaches the same
        // activity instance the page would.
        val bridge = shadowOf(webView(page)).getJavascriptInterface("Android") as WebViewActivity
        bridge.postMessage("""{"caller":"$caller","argument":$argument,"resolver":"$resolver"}""")
        // Drains queued main-looper work, so answers and started activities are visible to the
        // next assertion.
        idle()
    }

    /** The value the page's window.WeInterop.<method> got last. */
    private fun answer(page: WebViewActivity, method: String): com.google.gson.JsonElement {
        // The activity answers by loading javascript:window.WeInterop.<method>(json). Removing the
        // prefix and the final parenthesis leaves an object, and its value field is returned; for
        // example, a wrapper of {"value":""} yields an empty string.
        val url = shadowOf(webView(page)).lastLoadedUrl
        val prefix = "javascript:window.WeInterop.$method("
        // Fails with the actual URL as the message when the last load was an answer to some other
        // method.
        assertTrue(url, url.startsWith(prefix))
        return JsonParser.parseString(url.removePrefix(prefix).removeSuffix(")")).asJsonObject["value"]
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 seconds of wall time. Each round moves the main looper's clock 50 ms and
     * sleeps 5 ms, so worker threads doing file saves or camera work can progress between checks.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    /** Starts the screen the page launched for a result, as Android would. */
    private fun <T : Activity> screen(page: WebViewActivity, type: Class<T>): Pair<Intent, ActivityController<T>> {
        // Peeks at the newest start-for-result without removing it and checks its target class. It
        // then builds that activity from the same intent, which is returned because returnTo must
        // deliver the result against it.
        val started = shadowOf(page).peekNextStartedActivityForResult()
        assertEquals(type.name, started.intent.component!!.className)
        return started.intent to Robolectric.buildActivity(type, started.intent).setup()
    }

    /** Hands the finished screen's result back to the page. */
    private fun returnTo(page: WebViewActivity, intent: Intent, done: Activity) {
        // The screen must have called finish, since only then are its result code and data final.
        assertTrue(done.isFinishing)
        // Delivers the screen's result to the page as if the system returned it for that request.
        shadowOf(page).receiveResult(intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        idle()
    }

    /**
     * The paths are relative to filesDir; assertSuppliedPictures resolves them that way.
     */
    private fun photosTaken(page: WebViewActivity): List<String> =
        answer(page, "onPhotosTaken").asJsonArray.map { it.asString }

    private fun assertSuppliedPictures(paths: List<String>, count: Int) {
        // Checks the count first, with the list as the message, and then the bytes of each file,
        // so any re-encoding of a photo fails the test.
        assertEquals(paths.toString(), count, paths.size)
        paths.forEach { assertArrayEquals(it, picture.readBytes(), File(app.filesDir, it).readBytes()) }
    }

    /** Taps whichever of the portrait and landscape preview buttons is on screen. */
    private fun tap(camera: Activity, portId: Int, landId: Int) {
        // Which layout is used depends on orientation. The portrait button is tapped if it is
        // shown, otherwise the landscape one, and both ids must exist in the view tree.
        click(camera, if (camera.findViewById<View>(portId)!!.isShown) portId else landId)
    }

    /**
     * A visible retry button in either layout means the captured-photo preview is up rather than
     * the live camera.
     */
    private fun previewShown(camera: Activity) =
        camera.findViewById<View>(WebR.id.btn_retry_port)!!.isShown || camera.findViewById<View>(WebR.id.btn_retry_land)!!.isShown

    private fun click(activity: Activity, id: Int) {
        // performClick returns true only when a click listener ran, so this also fails on a button
        // that has no listener.
        assertTrue(activity.findViewById<View>(id)!!.performClick())
        idle()
    }

    // ---------------------------------------------------------------- openCamera

    private fun shootNg(camera: Activity) {
        // Used only by the Ng screens; the old-API tests click capture without this extra wait.
        click(camera, WebR.id.btn_capture)
        // the preview shows; the camera comes back 400 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun openCamera_singleTake_returnsThePhotoWithItsCaption() {
        val page = webUi()
        // useSingleTakeCamera selects SingleTakeCameraNg, and firstTakeText becomes the portrait
        // caption checked below.
        post(page, "openCamera", """{"useSingleTakeCamera":true,"useNewCamera":true,"firstTakeText":"Front plate"}""")
        val (intent, controller) = screen(page, SingleTakeCameraNg::class.java)
        val camera = controller.get()
        assertEquals("Front plate", camera.findViewById<android.widget.TextView>(WebR.id.main_text_port)!!.text.toString())

        click(camera, WebR.id.btn_capture)
        // The single-take screen finishes by itself after one capture, with no OK press, so the
        // test waits for it to finish.
        waitUntil("the single take to finish") { camera.isFinishing }
        returnTo(page, intent, camera)

        assertSuppliedPictures(photosTaken(page), 1)
    }

    @Test
    fun openCamera_stagesNg_nextMoreRetryFollowTheStageStrip() {
        val page = webUi()
        post(page, "openCamera", """{"usePhotoStages":true,"useNewCamera":true,"stages":[
            {"short_desc":"F","long_desc":"Front"},{"short_desc":"B","long_desc":"Back"}]}""")
        val (intent, controller) = screen(page, OrderedPhotosNg::class.java)
        val camera = controller.get()
        val caption = { camera.findViewById<android.widget.TextView>(WebR.id.main_text_port)!!.text.toString() }
        assertEquals("Front", caption())

        shootNg(camera)
        click(camera, WebR.id.btn_retry_port)           // dropped, same stage
        shootNg(camera)
        click(camera, WebR.id.btn_ok_port)              // Next: stage 2
        waitUntil("stage 2") { caption() == "Back" }
        // On the last stage, the OK button's text changes to the finish string.
        assertEquals(camera.getString(WebR.string.photo_preview_finish),
            camera.findViewById<android.widget.Button>(WebR.id.btn_ok_port)!!.text.toString())
        shootNg(camera)
        click(camera, WebR.id.btn_more_port)            // More: another of stage 2
        // More must bring back the live camera before the next shot, otherwise capture would be
        // pressed while the preview is still showing.
        waitUntil("the camera again") { !previewShown(camera) }
        shootNg(camera)
        click(camera, WebR.id.btn_ok_port)              // Finish
        waitUntil("the stages to finish") { camera.isFinishing }
        returnTo(page, intent, camera)

        val paths = photosTaken(page)
        assertSuppliedPictures(paths, 3)
        // Saved names end in _<stage index>.jpg. Retry dropped the first shot of stage 0, and More
        // added a second photo to stage 1, which gives 0, 1, 1.
        assertEquals(listOf("0", "1", "1"), paths.map { it.substringAfterLast('_').removeSuffix(".jpg") })
    }

    @Test
    fun openCamera_stagesOldCamera_takesEachStageOnTheOldApi() {
        val page = webUi()
        post(page, "openCamera", """{"usePhotoStages":true,"stages":[
            {"short_desc":"F","long_desc":"Front"},{"short_desc":"B","long_desc":"Back"}]}""")
        val (intent, controller) = screen(page, OrderedPhotos::class.java)
        val camera = controller.get()

        click(camera, WebR.id.btn_capture)
        // The shadowed takePicture calls the JPEG callback at once, so the preview is already up
        // after the click's looper idle.
        assertTrue(previewShown(camera))
        tap(camera, WebR.id.btn_ok_port, WebR.id.btn_ok_land)
        waitUntil("stage 2") {
            camera.findViewById<android.widget.TextView>(WebR.id.main_text_port)!!.text.toString() == "Back"
        }
        click(camera, WebR.id.btn_capture)
        tap(camera, WebR.id.btn_ok_port, WebR.id.btn_ok_land)
        waitUntil("the stages to finish") { camera.isFinishing }
        returnTo(page, intent, camera)

        // Two stages with one photo each.
        assertSuppliedPictures(photosTaken(page), 2)
    }

    @Test
    fun openCamera_plainNg_okRetryFinish() {
        val page = webUi()
        post(page, "openCamera", """{"useNewCamera":true,"followAspectRatio":true}""")
        val (intent, controller) = screen(page, AltCameraNg::class.java)
        val camera = controller.get()

        shootNg(camera)
        click(camera, WebR.id.btn_ok_port)
        waitUntil("the camera again") { !previewShown(camera) }
        shootNg(camera)
        click(camera, WebR.id.btn_retry_port)
        shootNg(camera)
        click(camera, WebR.id.btn_finish_port)
        waitUntil("the camera to finish") { camera.isFinishing }
        returnTo(page, intent, camera)

        // OK keeps the first photo and returns to the camera. The second shot is retried, so only
        // its replacement counts, which makes two in all.
        assertSuppliedPictures(photosTaken(page), 2)
    }

    @Test
    fun openCamera_plainOldCamera_okThenFinish() {
        val page = webUi()
        // An empty config selects the old-API AltCamera, as the contract test below also shows.
        post(page, "openCamera", """{}""")
        val (intent, controller) = screen(page, AltCamera::class.java)
        val camera = controller.get()

        click(camera, WebR.id.btn_capture)
        assertTrue(previewShown(camera))
        tap(camera, WebR.id.btn_ok_port, WebR.id.btn_ok_land)
        waitUntil("the camera again") { !previewShown(camera) }
        click(camera, WebR.id.btn_capture)
        tap(camera, WebR.id.btn_finish_port, WebR.id.btn_finish_land)
        waitUntil("the camera to finish") { camera.isFinishing }
        returnTo(page, intent, camera)

        assertSuppliedPictures(photosTaken(page), 2)
    }

    @Test
    fun openCamera_backOnThePreviewLetsTheShutterKeyTakeTheNextPhoto() {
        val page = webUi()
        post(page, "openCamera", """{"useNewCamera":true}""")
        val camera = screen(page, AltCameraNg::class.java).second.get()

        shootNg(camera)
        // Back on the preview returns to the live camera instead of closing the screen.
        camera.onBackPressed()
        assertFalse(previewShown(camera))
        // Volume-up acts as the shutter; 500 ms covers the same delay that shootNg waits.
        camera.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(previewShown(camera))
    }

    @Test
    fun openCamera_backWithoutPhotos_givesThePageAnEmptyList() {
        val page = webUi()
        post(page, "openCamera", """{"useNewCamera":true}""")
        val (intent, controller) = screen(page, AltCameraNg::class.java)
        val camera = controller.get()

        // With no photos taken, back finishes the screen, and the page still receives
        // onPhotosTaken with an empty array.
        camera.onBackPressedDispatcher.onBackPressed()
        returnTo(page, intent, camera)

        assertEquals(emptyList<String>(), photosTaken(page))
    }

    @Test
    fun openCameraContract_choosesSingleTakeThenStagesThenPlain_andNgByUseNewCamera() {
        fun screenFor(configure: CameraConfig.() -> Unit): String =
            OpenCameraContract().createIntent(app, CameraConfig().apply(configure)).component!!.className
        val stages = arrayListOf(StageDesc("F", "Front"))

        // Single take wins even when stages are also set; stages come next, and useNewCamera only
        // chooses between the Ng and old-API variants.
        assertEquals(SingleTakeCameraNg::class.java.name,
            screenFor { useSingleTakeCamera = true; usePhotoStages = true; this.stages = stages })
        assertEquals(OrderedPhotosNg::class.java.name, screenFor { usePhotoStages = true; useNewCamera = true })
        assertEquals(OrderedPhotos::class.java.name, screenFor { usePhotoStages = true })
        assertEquals(AltCameraNg::class.java.name, screenFor { useNewCamera = true })
        assertEquals(AltCamera::class.java.name, screenFor { })
    }

    @Test
    fun openCameraContract_cancelOrMissingExtra_isAnEmptyList() {
        val contract = OpenCameraContract()
        // Both a cancelled result and an OK result without data give an empty list, so the page
        // receives an array in either case.
        assertEquals(emptyList<String>(), contract.parseResult(Activity.RESULT_CANCELED, Intent()))
        assertEquals(emptyList<String>(), contract.parseResult(Activity.RESULT_OK, null))
    }

    // ---------------------------------------------------------------- takeVideo

    private fun navHost(activity: AppCompatActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragmentNavHost) as NavHostFragment

    /**
     * The nav host's primary navigation fragment is the destination currently on screen.
     */
    private fun shownFragment(activity: AppCompatActivity) =
        navHost(activity).childFragmentManager.primaryNavigationFragment!!

    @Test
    fun takeVideo_recordSendAndThePageGetsThePathAndItsFirstFrame() {
        val video = File(app.cacheDir, "supplied.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)) }
        System.setProperty("camerax.video", video.path)
        val page = webUi()
        // The resolver is named onTakeVideo, so the answer is loaded under that WeInterop method.
        post(page, "takeVideo", "{}", "onTakeVideo")
        val (intent, controller) = screen(page, CameraActivity::class.java)
        val recorder = controller.get()
        // The recording layout appears only after navigation settles, so the button is waited for
        // instead of being looked up at once.
        waitUntil("the video screen") { recorder.findViewById<View>(R.id.btnRecordVideo) != null }

        click(recorder, R.id.btnRecordVideo)
        // The first tap starts recording and reveals pause/resume; the second tap stops recording
        // and moves to the video preview.
        assertEquals(View.VISIBLE, recorder.findViewById<View>(R.id.btnPauseResume)!!.visibility)
        click(recorder, R.id.btnRecordVideo)
        waitUntil("the video preview") { shownFragment(recorder) is PreviewVideoFragment }
        click(recorder, R.id.btnSend)

        // The result carries a path relative to filesDir, under camera_ng/ and ending in .mp4.
        val relPath = shadowOf(recorder).resultIntent.getStringExtra(CameraActivity.SAVED_VIDEO_PATH)!!
        assertTrue(relPath, relPath.startsWith("camera_ng/") && relPath.endsWith(".mp4"))
        assertArrayEquals(video.readBytes(), File(app.filesDir, relPath).readBytes())
        val firstFrame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)
        // Registers a frame at time 0 for the absolute path, because Robolectric's retriever
        // returns only frames added this way; the page side turns that frame into the thumbnail
        // checked below.
        ShadowMediaMetadataRetriever.addFrame("${app.filesDir}/$relPath", 0, firstFrame)

        returnTo(page, intent, recorder)
        waitUntil("the page's answer") { shadowOf(webView(page)).lastLoadedUrl.contains("onTakeVideo") }

        assertEquals(relPath, answer(page, "onTakeVideo").asString)
        // The thumbnail sits next to the video and is named with the video path plus .jpg.
        assertTrue(File(app.filesDir, "$relPath.jpg").length() > 0)
    }

    @Test
    fun takeVideo_backBeforeRecording_cancelsWithAnEmptyPath() {
        val page = webUi()
        post(page, "takeVideo", "{}", "onTakeVideo")
        val (intent, controller) = screen(page, CameraActivity::class.java)
        val recorder = controller.get()

        // Back before any recording finishes the screen, and the page is then answered with an
        // empty string.
        recorder.onBackPressedDispatcher.onBackPressed()
        returnTo(page, intent, recorder)
        waitUntil("the page's answer") { shadowOf(webView(page)).lastLoadedUrl.contains("onTakeVideo") }

        assertEquals("", answer(page, "onTakeVideo").asString)
    }

    // ---------------------------------------------------------------- videoPreview

    @Test
    fun videoPreview_playsThePagesVideoAndClosesWithBack() {
        File(app.filesDir, "camera_ng").mkdirs()
        File(app.filesDir, "camera_ng/clip.mp4").writeBytes(ByteArray(8))
        val page = webUi()
        // Unlike takeVideo, this call answers the page at once with an empty value under its
        // resolver, and the viewer is started without asking for a result.
        post(page, "videoPreview", """{"value":"camera_ng/clip.mp4"}""", "r7")
        assertEquals("", answer(page, "r7").asString)

        val started = shadowOf(page).nextStartedActivity
        val viewer = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
        idle()
        val fragment = shownFragment(viewer) as PreviewOnlyFragment
        // The intent must send the nav graph straight to previewOnlyFragment.
        assertEquals(R.id.previewOnlyFragment, navHost(viewer).navController.currentDestination!!.id)
        assertEquals("file://${app.filesDir}/camera_ng/clip.mp4",
            fragment.binding.playerView.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())

        click(viewer, R.id.btnBack)
        assertTrue(viewer.isFinishing)
        // Back closes the viewer with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
    }

    @Test
    fun previewGallery_sharesAndDeletesTheCapturedMedia() {
        val dir = File(app.filesDir, "camera_ng").apply { mkdirs() }
        File(dir, "1.jpg").writeBytes(picture.readBytes())
        File(dir, "2.mp4").writeBytes(ByteArray(8))
        // Built with no intent, CameraActivity opens on its default screen, whose gallery button
        // lists both files placed in camera_ng.
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        idle()

        click(activity, R.id.btnGallery)
        val gallery = shownFragment(activity) as PreviewFragment
        val pager = gallery.binding.pagerPhotos
        assertEquals(2, pager.adapter!!.itemCount)

        // The item at index 0 is the one on screen, and share and delete both act on it.
        val shown = (pager.adapter as com.valmeno.we_capture.adapter.MediaAdapter).currentList[0]
        click(activity, R.id.btnShare)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(shown.uri, send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java))
        // The file is shared inside a chooser as a content URI, not as a file path.
        assertEquals("content", shown.uri.scheme)

        click(activity, R.id.btnDelete)
        // The list updates asynchronously after a delete; afterwards only the other file remains
        // in the folder.
        waitUntil("the list without it") { pager.adapter!!.itemCount == 1 }
        assertFalse(File(dir, shown.uri.lastPathSegment!!).exists())
        assertEquals(1, dir.listFiles()!!.size)
    }
}
