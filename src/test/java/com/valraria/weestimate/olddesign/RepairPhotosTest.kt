/*
 * Robolectric tests of RepairPhotosActivity, reached from MainRepairActivity's repair and scan
 * buttons: its prefilled and required fields, photo capture through AltCamera, the hand-off to
 * UploadViewActivity, and the registration camera started when RecognizeRegistration is set. No
 * camera runs. The test takes its place by adding a JPEG to the estimate whose id the camera
 * intent carries, saving it as UNSENT and returning RESULT_OK. Results are read back from
 * HistoryX, so the checks cover what was stored, not only what the views show.
 */
package com.valraria.weestimate.olddesign

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valraria.weestimate.main.AltCamera
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.ui.RegistrationCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Repair and scan photos from the repair home. */
@RunWith(RobolectricTestRunner::class)
class RepairPhotosTest : EstimateTestBase() {

    /**
     * Returns the started intent rather than a screen, so a test can open it with open or drive it
     * with its own controller.
     */
    private fun repairIntent(button: Int): Intent {
        account()
        val home = home(MainRepairActivity::class.java)
        home.findViewById<View>(button).performClick()
        return next(home, RepairPhotosActivity::class.java)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun photosAndFieldsAreSent() {
        val screen = open(RepairPhotosActivity::class.java, repairIntent(R.id.btnRepair))
        assertEquals("DEMO1", screen.findViewById<EditText>(R.id.etAccount).text.toString())
        screen.type(R.id.etVehicle, "ABC123")
        screen.type(R.id.etRefNumber, "R-7")
        screen.type(R.id.etMessage, "Left door")
        screen.findViewById<View>(R.id.btnCapturePhoto).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val camera = next(screen, AltCamera::class.java)
        // The estimate must already be stored when the camera starts, since its id comes under
        // this extra; otherwise the !! fails the test.
        val est = HistoryX.getEstimate(app, camera.getLongExtra("com.valraria.weestimate.main.ui.est_id", -1))!!
        est.addMediaFile(app, jpeg(File(app.filesDir, "test-photos/IMG_r.jpg")))
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        // receiveResult delivers the camera's answer as onActivityResult would, and idle runs
        // whatever the screen posts in reply before the visibility check.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, Intent())
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnSendPhotos).visibility)
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        val upload = next(screen, UploadViewActivity::class.java)
        val sent = HistoryX.getEstimate(app, upload.getLongExtra("EstId", -1))!!
        // The sent estimate is found by the id in the upload intent, and all three typed fields
        // must be on it.
        assertEquals(listOf("ABC123", "R-7", "Left door"), listOf(sent.carRegNum, sent.jobNumber, sent.estMessage))
        assertEquals(1, sent.mediaFiles.size)
    }

    @Test
    fun scanMarksTheEstimateAsAScan() {
        val screen = open(RepairPhotosActivity::class.java, repairIntent(R.id.btnScan))
        assertEquals("New Scan Document", screen.findViewById<TextView>(R.id.labelText).text.toString())
        assertEquals("Send Scans", screen.findViewById<TextView>(R.id.btnSendPhotos).text.toString())
    }

    @Test
    fun accountRegistrationAndReferenceAreRequiredInThatOrder() {
        val screen = open(RepairPhotosActivity::class.java, repairIntent(R.id.btnRepair))
        val send = screen.findViewById<View>(R.id.btnSendPhotos)
        // Each press is expected to stop at the first empty field, so the fields are filled one by
        // one: account, then vehicle, then reference.
        screen.type(R.id.etAccount, "")
        send.performClick()
        assertEquals("Please enter Account Code", ShadowToast.getTextOfLatestToast())
        screen.type(R.id.etAccount, "DEMO1")
        send.performClick()
        assertEquals("Please enter Vehicle Registration Number", ShadowToast.getTextOfLatestToast())
        screen.type(R.id.etVehicle, "ABC123")
        send.performClick()
        assertEquals("Please enter a Reference Number", ShadowToast.getTextOfLatestToast())
        // None of the three refused presses may have started a screen.
        idle()
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theRegistrationCameraOpensOnceForANewEstimate() {
        SettingTool.setBoolSetting(app, "RecognizeRegistration", true)
        val intent = repairIntent(R.id.btnRepair)
        // A controller keeps the lifecycle in the test's hands, so the activity can be paused and
        // resumed below.
        val controller = Robolectric.buildActivity(RepairPhotosActivity::class.java, intent).setup()
        val camera = next(controller.get(), RegistrationCamera::class.java)
        assertTrue(camera.getBooleanExtra("com.valraria.weestimate.main.ui.recognize_vehicle", false))
        // Coming back from the camera does not open it again.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, Intent())
        // This runs onResume a second time, so a camera start made from resume would show in the
        // check below.
        controller.pause().resume()
        idle()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
