/*
 * Robolectric tests of UploadViewActivity and the screens around it: a repair estimate taken from
 * the home through capture and send, a batch the server refuses, a PartsTrader upload that must
 * first ask for credentials, and the credentials screen on its own. The upload runs off the main
 * thread, so its outcome shows as the next activity the upload screen starts: SuccessViewActivity,
 * InCompleteView, or SystemLoginActivity started for a result. Stored estimates are then checked
 * in HistoryX. A sent one sits in HISTORY with a server id, and a failed one stays UNSENT with its
 * fail flag and retry count.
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
import com.valraria.weestimate.main.types.ServiceExtType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The upload screen, opened by the estimate screens' Send. */
@RunWith(RobolectricTestRunner::class)
class UploadTest : EstimateTestBase() {

    @Test
    fun aRepairEstimateIsUploadedAndKeptInHistory() {
        account()
        val home = home(MainRepairActivity::class.java)
        home.findViewById<View>(R.id.btnRepair).performClick()
        val screen = open(RepairPhotosActivity::class.java, next(home, RepairPhotosActivity::class.java))
        screen.findViewById<EditText>(R.id.etVehicle).setText("UPL1")
        screen.findViewById<EditText>(R.id.etRefNumber).setText("R-1")
        screen.findViewById<View>(R.id.btnCapturePhoto).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val camera = next(screen, AltCamera::class.java)
        val est = HistoryX.getEstimate(app, camera.getLongExtra("com.valraria.weestimate.main.ui.est_id", -1))!!
        est.addMediaFile(app, jpeg(File(app.filesDir, "test-photos/IMG_u.jpg")))
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, Intent())
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        val uploadIntent = next(screen, UploadViewActivity::class.java)
        val upload = open(UploadViewActivity::class.java, uploadIntent)
        // One photo was added to the estimate, so the upload screen is expected to count one file.
        assertEquals("Files : 1", upload.findViewById<TextView>(R.id.btnAttachement).text.toString())
        var done: Intent? = null
        // Polling nextStartedActivity also removes the intent from the queue, so the value is kept
        // in done for the checks below.
        waitFor("upload") { done = shadowOf(upload).nextStartedActivity; done != null }
        assertEquals(SuccessViewActivity::class.java.name, done!!.component!!.className)
        // single() also fails unless exactly one estimate reached HISTORY, and a serverId above 0
        // shows that the server's id was stored.
        val sent = HistoryX.getEstimates(app, EstHistoryType.HISTORY).single()
        assertEquals("UPL1", sent.carRegNum)
        assertTrue(sent.serverId > 0)
        val success = open(SuccessViewActivity::class.java, done!!)
        // The detail line is the account, vehicle and reference joined by " | ", followed by the
        // status.
        assertEquals("DEMO1 | UPL1 | R-1 | SENT", success.findViewById<TextView>(R.id.btnDetail).text.toString())
        success.findViewById<View>(R.id.btnHome).performClick()
        next(success, MainRepairActivity::class.java)
    }

    @Test
    fun aFailedUploadStaysUnsentAndSaysWhy() {
        account()
        // The estimate is stored directly as UNSENT, so this test starts at the upload step
        // without the photo screens.
        val est = storedEstimate(EstHistoryType.UNSENT)
        // An account the server does not know refuses the batch.
        SettingTool.setSetting(app, "AccountCode", "NOPE1")
        val failed = sent(est)
        assertEquals(InCompleteView::class.java.name, failed.component!!.className)
        // A refused batch must not move the estimate: it stays the only UNSENT one, flagged
        // uploadFail, with retryNumber 1 after this single attempt.
        val stored = HistoryX.getEstimate(app, est.id)!!
        assertTrue(stored.uploadFail)
        assertEquals(1L, stored.retryNumber)
        assertEquals(1, HistoryX.getEstimates(app, EstHistoryType.UNSENT).size)
        val incomplete = open(InCompleteView::class.java, failed)
        // Any non-empty error text passes; the message itself is not pinned down.
        assertTrue(incomplete.findViewById<TextView>(R.id.textViewError).text.isNotEmpty())
        incomplete.findViewById<View>(R.id.btnUnsent).performClick()
        assertTrue(next(incomplete, HistoryActivity::class.java).getBooleanExtra("is_unsent", false))
        incomplete.findViewById<View>(R.id.btnHome).performClick()
        next(incomplete, MainRepairActivity::class.java)
    }

    @Test
    fun missingPartsTraderCredentialsAreAskedForThenUsed() {
        account()
        val est = storedEstimate(EstHistoryType.UNSENT)
        // The flag is set and saved again; with no PartsTrader login stored, the upload is
        // expected to stop and ask for one.
        est.isPartsTraderUpload = true
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        val upload = open(UploadViewActivity::class.java, Intent(app, UploadViewActivity::class.java).putExtra("EstId", est.id))
        var ask: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("credentials screen") { ask = shadowOf(upload).nextStartedActivityForResult; ask != null }
        assertEquals(SystemLoginActivity::class.java.name, ask!!.intent.component!!.className)
        // SystemType carries the ServiceExtType ordinal, which tells the login screen which
        // service the credentials are for.
        assertEquals(ServiceExtType.PartsTrader.ordinal, ask!!.intent.getIntExtra("SystemType", -1))

        val login = open(SystemLoginActivity::class.java, ask!!.intent)
        login.findViewById<EditText>(R.id.etUserName).setText("pt-user")
        login.findViewById<EditText>(R.id.etPassword).setText("pt-pass")
        login.findViewById<View>(R.id.btnOk).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // OK is expected to store the user name under PartsTraderLogin, where the resumed upload
        // can use it.
        assertEquals("pt-user", SettingTool.getSetting(app, "PartsTraderLogin"))

        // A start for result is also recorded in the plain started queue, so clearing it ensures
        // that the activity awaited below comes from the resumed upload.
        shadowOf(upload).clearNextStartedActivities()
        shadowOf(upload).receiveResult(ask!!.intent, Activity.RESULT_OK, Intent())
        var done: Intent? = null
        waitFor("PartsTrader upload") { done = shadowOf(upload).nextStartedActivity; done != null }
        assertEquals(SuccessViewActivity::class.java.name, done!!.component!!.className)
    }

    @Test
    fun theCredentialsScreenNeedsBothFields() {
        // Orm's ordinal makes the screen label itself ORM and keep its values under the Orm
        // settings.
        val login = open(SystemLoginActivity::class.java, Intent(app, SystemLoginActivity::class.java)
            .putExtra("SystemType", ServiceExtType.Orm.ordinal))
        assertEquals("ORM", login.findViewById<TextView>(R.id.textCredLabel1).text.toString())
        login.findViewById<EditText>(R.id.etUserName).setText("orm-user")
        login.findViewById<View>(R.id.btnOk).performClick()
        assertEquals("Please enter password!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        login.findViewById<View>(R.id.btnCancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
        // Cancel after the refused OK must leave OrmLogin unset, even though a user name was
        // typed.
        assertEquals("", SettingTool.getSetting(app, "OrmLogin"))
    }
}
