/*
 * Tests the plate camera from capture through recognition to the result it returns.
 * photographPlate builds the screen, presses capture, waits until the OK button is enabled and
 * presses it. It then waits for the recognition service Intent, which the test must run by hand.
 * Before running it, the test points WeServerRequest either at a fresh WeServer whose data maps
 * the photo's file name to a plate, or at a closed loopback port. It then waits for the
 * recognition broadcast. Back then returns the result: the plate when recognition succeeded, and
 * an empty registration when the server could not be reached, with the photo kept in both cases.
 */
package com.valraria.weestimate.main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.valmeno.we_capture.ReadyTextureView
import com.valmeno.we_capture.SuppliedPictureCamera
import com.valraria.weestimate.main.CaptureTestKit.app
import com.valraria.weestimate.main.CaptureTestKit.idleUntil
import com.valraria.weestimate.main.CaptureTestKit.reload
import com.valraria.weestimate.main.CaptureTestKit.savedEstimate
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.service.RecognitionService
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.stubs.server.WeServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SuppliedPictureCamera::class, ReadyTextureView::class])
class RegistrationCameraTest {
    @Before
    fun setUp() {
        CaptureTestKit.cameraPhone()
        SettingTool.setSetting(app, "AccountCode", "DEMO1")
    }

    /** The clickable one of the views with this id (the screen's own preview copy stays hidden). */
    private fun View.clickable(id: Int): View? = when {
        this.id == id && hasOnClickListeners() -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).clickable(id) }
        else -> null
    }

    /**
     * Opens the plate camera as the new-estimate screen does, takes the plate photo and runs the
     * recognition service it starts, against [server] (started with the photo's plate) or none.
     */
    private fun photographPlate(est: UEstimate, plate: String?): RegistrationCamera {
        val camera = Robolectric.buildActivity(RegistrationCamera::class.java,
            RegistrationCamera.newIntent(app, est.id, true)).setup().get()
        val root = camera.window.decorView
        root.clickable(R.id.btn_capture)!!.performClick()
        // The OK button becomes enabled only once the photo has been taken.
        idleUntil { root.clickable(R.id.btn_ok_land)!!.isEnabled }
        root.clickable(R.id.btn_ok_land)!!.performClick()
        // The recognition service starts asynchronously, so the test waits until an Intent for it
        // is recorded.
        idleUntil { shadowOf(app).peekNextStartedService() != null }

        val service = shadowOf(app).nextStartedService
        // The plate photo is the estimate's newest media file, and the server data keys the plate
        // by that file's name.
        val server = plate?.let { withPlate(File(reload(est).mediaFiles.last().filePath).name, it) }
        // Without a plate, requests go to port 9 on loopback, which is closed, so recognition
        // fails.
        WeServerRequest.BaseServerUrl = server?.baseUrl() ?: "http://127.0.0.1:9/"
        // Robolectric does not run started services, so the recorded Intent is run here with flags
        // 0 and start id 1.
        Robolectric.buildService(RecognitionService::class.java, service).create().startCommand(0, 1)
        // The service reports through this broadcast on both success and failure, so the wait ends
        // either way.
        idleUntil { shadowOf(app).broadcastIntents.any { it.action == RecognitionService.RECOGNITION_NUMBER } }
        server?.stop()
        return camera
    }

    /** The stand-in server, whose data reads [plate] on the photo named [photoName]. */
    private fun withPlate(photoName: String, plate: String): WeServer {
        // The path is relative to the working directory of the test run, so the file must be
        // reachable from there.
        val data = JSONObject(File("../stubs/server-data.json").readText())
        // Replaces all plates in the base data with the single entry for this photo.
        data.put("plates", JSONObject().put(photoName, plate))
        val file = File(app.cacheDir, "server-data.json").apply { writeText(data.toString()) }
        return WeServer.start(0, file, Files.createTempDirectory("we-server").toFile())
    }

    @Test
    fun recognisedPlateIsReturnedAndSavedInTheEstimate() {
        val est = savedEstimate()
        val camera = photographPlate(est, "ABC123")
        // Back finishes the screen with its result, which the asserts below read.
        @Suppress("DEPRECATION") camera.onBackPressed()

        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertEquals("ABC123", RegistrationCamera.getRegNumber(shadowOf(camera).resultIntent))
        assertEquals("ABC123", reload(est).carRegNum)
        assertEquals(1, reload(est).mediaFiles.size)
    }

    @Test
    fun unreachablePlateServiceLeavesTheRegistrationEmpty() {
        val est = savedEstimate()
        val camera = photographPlate(est, null)
        @Suppress("DEPRECATION") camera.onBackPressed()

        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertEquals("", RegistrationCamera.getRegNumber(shadowOf(camera).resultIntent))
        // On failure the estimate's registration stays empty, while the photo is still saved.
        assertEquals("", reload(est).carRegNum)
        assertEquals(1, reload(est).mediaFiles.size)
    }
}
