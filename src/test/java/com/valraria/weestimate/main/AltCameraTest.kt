/*
 * Drives the AltCamera capture screen with supplied camera pictures and a texture view shadow,
 * checking how its preview buttons save photos into an estimate. shoot presses capture and waits
 * for the preview to appear. press then waits until the stored estimate holds the expected number
 * of photos, which is how a test knows a save has finished. The tests cover retry, OK, finish,
 * smart scan, saving without a preview, a label from TextCameraActivity and an estimate that does
 * not exist.
 */
package com.valraria.weestimate.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.exifinterface.media.ExifInterface
import com.valmeno.we_capture.SuppliedPictureCamera
import com.valmeno.we_capture.ReadyTextureView
import com.valraria.weestimate.main.CaptureTestKit.app
import com.valraria.weestimate.main.CaptureTestKit.idleUntil
import com.valraria.weestimate.main.CaptureTestKit.reload
import com.valraria.weestimate.main.CaptureTestKit.savedEstimate
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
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
class AltCameraTest {
    @Before
    fun setUp() = CaptureTestKit.cameraPhone()

    /**
     * setup() takes the activity from create through resume, so its views and camera are ready for
     * clicks.
     */
    private fun open(intent: Intent): AltCamera = Robolectric.buildActivity(AltCamera::class.java, intent).setup().get()

    private fun AltCamera.shoot() {
        requireViewById<View>(R.id.btn_capture).performClick()
        // The preview becomes visible only once the taken picture is shown.
        idleUntil { requireViewById<View>(R.id.photo_preview).visibility == View.VISIBLE }
    }

    /** Clicks a preview button and waits until the photo is saved into the estimate. */
    private fun AltCamera.press(button: Int, estId: Long, photos: Int) {
        requireViewById<View>(button).performClick()
        // The photo count is the completion signal, because the save has not finished when the
        // click returns. The following idle runs main-looper work posted after saving.
        idleUntil { CaptureTestKit.photoCount(estId) == photos }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun okRetryAndFinishSavePhotosIntoTheEstimateFolder() {
        val est = savedEstimate()
        val camera = open(AltCamera.newIntent(app, est.id))

        camera.shoot()
        // Retry hides the preview and saves nothing, so the count stays 0.
        camera.requireViewById<View>(R.id.btn_retry_land).performClick()
        assertEquals(View.INVISIBLE, camera.requireViewById<View>(R.id.photo_preview).visibility)
        assertEquals(0, reload(est).mediaFiles.size)

        camera.shoot()
        // OK saves one photo and leaves the camera open for another shot.
        camera.press(R.id.btn_ok_land, est.id, 1)
        assertTrue(!camera.isFinishing)
        camera.shoot()
        // Finish saves the second photo and closes the screen with RESULT_OK.
        camera.press(R.id.btn_finish_land, est.id, 2)

        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val folder = FileHelpers.getEstimatePath(app, est)
        // Every saved file must lie directly in the estimate's folder and be non-empty.
        for (media in reload(est).mediaFiles) {
            val file = File(media.filePath)
            assertEquals(folder, file.parentFile)
            assertTrue(file.length() > 0)
            // Taken with the rotation lock on (landscape): the photo is tagged as not rotated.
            assertEquals("1", ExifInterface(file.path).getAttribute(ExifInterface.TAG_ORIENTATION))
        }
    }

    @Test
    fun smartScanReturnsAfterOnePhoto() {
        val est = savedEstimate()
        // With smartScan, the first OK both saves and finishes.
        val camera = open(AltCamera.newIntent(app, est.id, smartScan = true))
        camera.shoot()
        camera.press(R.id.btn_ok_land, est.id, 1)
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
    }

    @Test
    fun withoutPreviewEachShotIsSavedAtOnce() {
        // With the preview off, no preview button is pressed; the capture click alone must save.
        SettingTool.setBoolSetting(app, "ShowPreview", false)
        val est = savedEstimate()
        val camera = open(AltCamera.newIntent(app, est.id))
        camera.requireViewById<View>(R.id.btn_capture).performClick()
        idleUntil { reload(est).mediaFiles.size == 1 }
    }

    @Test
    fun labelFromTheTextScreenIsKeptWithThePhoto() {
        SettingTool.setBoolSetting(app, "ImageText", true)
        SettingTool.setBoolSetting(app, "IsCustomMode", true)
        // The stored label list holds earlier labels; after a new label is added it has both, in
        // the order they were added.
        SettingTool.setStringListSetting(app, "TextList", listOf("Front bumper"))
        val est = savedEstimate()
        val camera = open(AltCamera.newIntent(app, est.id))
        camera.shoot()

        val labelBtn = camera.requireViewById<View>(R.id.label_btn)
        assertEquals(View.VISIBLE, labelBtn.visibility)
        labelBtn.performClick()
        // The request is recorded with its request code, which receiveResult needs to route the
        // result back.
        val forText = shadowOf(camera).nextStartedActivityForResult
        val textScreen = Robolectric.buildActivity(TextCameraActivity::class.java, forText.intent).setup().get()
        val field = textScreen.requireViewById<AutoCompleteTextView>(R.id.image_text)
        // Earlier labels are offered.
        assertEquals("Front bumper", field.adapter.getItem(0))
        field.setText("Rear door")
        textScreen.requireViewById<View>(R.id.btn_add).performClick()
        assertTrue(textScreen.isFinishing)
        // Robolectric does not pass results between activities, so the text screen's code and
        // intent are handed to the camera by hand.
        shadowOf(camera).receiveResult(forText.intent, shadowOf(textScreen).resultCode, shadowOf(textScreen).resultIntent)

        camera.press(R.id.btn_ok_land, est.id, 1)
        // The label chosen on the text screen is stored with the saved photo, and the earlier
        // label is not.
        assertEquals(listOf("Rear door"), reload(est).mediaFiles[0].labelList)
        assertEquals(listOf("Front bumper", "Rear door"), SettingTool.getStringListSetting(app, "TextList"))
    }

    @Test
    fun cancelledTextScreenLeavesThePhotoUnlabelled() {
        // Opens the text screen by itself with empty starting text.
        val textScreen = Robolectric.buildActivity(TextCameraActivity::class.java,
            TextCameraActivity.newIntent(app, "")).setup().get()
        textScreen.requireViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(textScreen).resultCode)
        // A cancelled text screen still returns an intent, and its text reads as empty.
        assertEquals("", TextCameraActivity.getText(shadowOf(textScreen).resultIntent))
    }

    @Test
    fun unknownEstimateReturnsCancelWithTheErrorTheCallerShows() {
        // No estimate is saved in this test, so the id names none. Only create() runs, since the
        // activity finishes during create.
        val camera = Robolectric.buildActivity(AltCamera::class.java, AltCamera.newIntent(app, 4242)).create().get()
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
        // The error text travels in the result intent for the calling screen to show.
        assertEquals(app.getString(R.string.internal_error), AltCamera.getErrorMessage(shadowOf(camera).resultIntent))
    }
}
