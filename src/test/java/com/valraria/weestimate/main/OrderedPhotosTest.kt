/*
 * Tests the ordered-photo capture screen with a shadowed camera and texture view, so a capture
 * yields the JPEG that CaptureTestKit sets up. The stages come either from the Intent's JSON extra
 * or, without it, from photo_stages.json in the files folder. Each shot follows one path: press
 * capture, wait for the preview, press OK or More, then wait until the saved estimate holds one
 * more media file. The estimate must already be saved. With an unknown id, the screen finishes
 * during create with a cancel result.
 */
package com.valraria.weestimate.main

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.valmeno.we_capture.SuppliedPictureCamera
import com.valmeno.we_capture.ReadyTextureView
import com.valraria.weestimate.main.CaptureTestKit.app
import com.valraria.weestimate.main.CaptureTestKit.idleUntil
import com.valraria.weestimate.main.CaptureTestKit.reload
import com.valraria.weestimate.main.CaptureTestKit.savedEstimate
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.ui.RegistrationCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SuppliedPictureCamera::class, ReadyTextureView::class])
class OrderedPhotosTest {
    /**
     * Two stages, neither needing recognition, so no plate lookup runs and the returned
     * registration is empty.
     */
    private val stages = """[
        {"short_desc": "Front", "long_desc": "The front of the car", "need_recognition": false},
        {"short_desc": "Rear", "long_desc": "The rear of the car", "need_recognition": false}]"""

    @Before
    fun setUp() = CaptureTestKit.cameraPhone()

    /**
     * Waiting on the stored photo count, not on the UI, confirms that the photo was saved. The
     * final idle then lets the screen move to its next stage.
     */
    private fun OrderedPhotos.shootAndPress(button: Int, estId: Long, photos: Int) {
        requireViewById<View>(R.id.btn_capture).performClick()
        idleUntil { requireViewById<View>(R.id.photo_preview).visibility == View.VISIBLE }
        requireViewById<View>(button).performClick()
        idleUntil { CaptureTestKit.photoCount(estId) == photos }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun OrderedPhotos.mainText() = requireViewById<TextView>(R.id.main_text_port).text.toString()

    @Test
    fun stagesFromTheExtraAreTakenInOrderWithMore() {
        val est = savedEstimate()
        val camera = Robolectric.buildActivity(OrderedPhotos::class.java,
            OrderedPhotos.newIntent(app, est.id, stages)).setup().get()

        // The stage strip shows both stages, the first one's description is asked for.
        assertEquals(2, camera.requireViewById<LinearLayout>(R.id.scroll_layout).childCount)
        assertEquals("The front of the car", camera.mainText())

        camera.shootAndPress(R.id.btn_ok_land, est.id, 1)
        assertEquals("The rear of the car", camera.mainText())
        // On the last stage the OK button shows the finish text.
        assertEquals(app.getString(R.string.photo_preview_finish), camera.requireViewById<Button>(R.id.btn_ok_land).text.toString())
        // More keeps the current stage, so the screen stays open and the next photo is also
        // numbered stage 1.
        camera.shootAndPress(R.id.btn_more_land, est.id, 2)
        assertTrue(!camera.isFinishing)
        camera.shootAndPress(R.id.btn_ok_land, est.id, 3)

        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // Stage numbers are zero-based. The shots were OK on the front, More on the rear, then OK
        // on the rear, giving 0, 1, 1.
        assertEquals(listOf(0, 1, 1), reload(est).mediaFiles.map { it.stagesNumber })
        assertEquals("", RegistrationCamera.getRegNumber(shadowOf(camera).resultIntent))
    }

    @Test
    fun withoutTheExtraTheServersStagesAreUsed() {
        // Without the extra, the screen reads this file from the files folder.
        FileHelpers.writeDataFile(app, File(FileHelpers.getFilesFolder(app), "photo_stages.json"), stages)
        val est = savedEstimate()
        val camera = Robolectric.buildActivity(OrderedPhotos::class.java,
            OrderedPhotos.newIntent(app, est.id)).setup().get()
        assertEquals(2, camera.requireViewById<LinearLayout>(R.id.scroll_layout).childCount)
        assertEquals("The front of the car", camera.mainText())
    }

    @Test
    fun unknownEstimateReturnsCancelWithTheErrorTheCallerReads() {
        val camera = Robolectric.buildActivity(OrderedPhotos::class.java,
            OrderedPhotos.newIntent(app, 4242, stages)).create().get()
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
        assertEquals(app.getString(R.string.internal_error), AltCamera.getErrorMessage(shadowOf(camera).resultIntent))
    }
}
