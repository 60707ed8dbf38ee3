/*
 * Robolectric tests that follow the repair home's new-estimate button, with the PartsTrader
 * request box ticked, into PtPartsUploadActivity and check its insurer list, parts table, send and
 * back buttons. partsScreen rebuilds that path for each test and returns once the screen's
 * background insurer load has closed its progress dialog or started another screen. ptUser comes
 * first in each test because that load already uses the stored PartsTrader login.
 */
package com.valraria.weestimate.olddesign

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import com.valraria.weestimate.main.core.SettingTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A PartsTrader parts request from a new estimate's PartsTrader request box. */
@RunWith(RobolectricTestRunner::class)
class PtPartsUploadTest : EstimateTestBase() {

    /**
     * The vehicle and claim typed here are what the parts screen should carry over, as the first
     * test checks for PT1.
     */
    private fun partsScreen(): PtPartsUploadActivity {
        account()
        val home = home(MainRepairActivity::class.java)
        home.findViewById<View>(R.id.btnNew).performClick()
        val estimate = open(NewEstimateActivity::class.java, next(home, NewEstimateActivity::class.java))
        estimate.findViewById<EditText>(R.id.etVehicle).setText("PT1")
        estimate.findViewById<EditText>(R.id.etClaim).setText("CL-9")
        estimate.findViewById<CheckBox>(R.id.checkUploadPTRequest).isChecked = true
        estimate.findViewById<View>(R.id.btnSendPhotos).performClick()
        val screen = open(PtPartsUploadActivity::class.java, next(estimate, PtPartsUploadActivity::class.java))
        // The insurers load on the screen's own thread, which then closes its progress dialog or opens the login;
        // a test that ended first would leave that close to the next test's looper.
        waitFor("insurers") { !ShadowDialog.getLatestDialog().isShowing || shadowOf(screen).peekNextStartedActivity() != null }
        return screen
    }

    /**
     * The tests expect the default password to be accepted and "wrong" to be refused.
     */
    private fun ptUser(password: String = "pt-pass") {
        SettingTool.setSetting(app, "PartsTraderLogin", "pt-user")
        SettingTool.setSetting(app, "PartsTraderPassword", password)
    }

    @Test
    fun partsAreSentAsAJobThenMoved() {
        ptUser()
        val screen = partsScreen()
        val spinner = screen.findViewById<Spinner>(R.id.spinner)
        // partsScreen may return before the spinner has its adapter, so this waits again before
        // counting the items.
        waitFor("insurers") { spinner.adapter != null }
        assertEquals(2, spinner.adapter.count)
        assertEquals("Open Market - Collision", spinner.selectedItem)
        assertEquals("PT1", screen.findViewById<EditText>(R.id.etRegNmb).text.toString())

        val table = screen.findViewById<TableLayout>(R.id.displayLinear)
        // Row 0 is the entry row, with the name first and then the quantity; after one btnAdd the
        // test expects two rows.
        val input = table.getChildAt(0) as TableRow
        (input.getChildAt(0) as EditText).setText("Bumper")
        (input.getChildAt(1) as EditText).setText("2")
        screen.findViewById<View>(R.id.btnAdd).performClick()
        assertEquals(2, table.childCount)

        screen.findViewById<View>(R.id.btnSend).performClick()
        // The request runs off the main thread, and the screen finishing shows that it came back;
        // only then are the result code and toast read.
        waitFor("parts request") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("Successful part upload!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPartIsNeededBeforeSend() {
        ptUser()
        val screen = partsScreen()
        waitFor("insurers") { screen.findViewById<Spinner>(R.id.spinner).adapter != null }
        screen.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("Please add part", ShadowToast.getTextOfLatestToast())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun refusedCredentialsOpenTheLoginInsteadOfFailing() {
        ptUser("wrong")
        val screen = partsScreen()
        var login: android.content.Intent? = null
        // nextStartedActivity takes the intent off the queue, so the polled value has to be kept
        // in login.
        waitFor("login screen") { login = shadowOf(screen).nextStartedActivity; login != null }
        assertEquals(SystemLoginActivity::class.java.name, login!!.component!!.className)
        // The sleep and idle let the work still running after the login start settle; the screen
        // must then still be open, not finished as a failure.
        Thread.sleep(300)
        idle()
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun backCancelsTheRequest() {
        ptUser()
        val screen = partsScreen()
        screen.findViewById<View>(R.id.btnBack).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}
