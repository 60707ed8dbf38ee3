/*
 * Tests the custom photos screen as it is reached from the generic home. The CUSTOM1 account is
 * set, and its server data is fetched from the test server before the home opens. The screen
 * builds one CustomEditText per server template. fields() maps those fields by template name so
 * that tests can fill them, and then checks what the send step writes to the estimate's metadata.
 * Other tests cover input checks, the date picker, the tips dialog, and sending through
 * ApexActivity when that setting is on.
 */
package com.valraria.weestimate.olddesign

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.valraria.weestimate.main.ApexActivity
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.olddesign.ui.CustomEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Custom photos from the generic home, one field per server template. */
@RunWith(RobolectricTestRunner::class)
class CustomPhotosTest : EstimateTestBase() {

    /**
     * Server data must be fetched before the home opens, because the screen builds its fields from
     * the templates. The assertTrue fails the test if the fetch fails.
     */
    private fun customPhotos(): CustomPhotosActivity {
        account(custom = true)
        assertTrue(ServerData.updateServerData(app, false))
        val home = home(MainGenericActivity::class.java)
        home.findViewById<View>(R.id.btnRepair).performClick()
        // next() idles the looper for 50 ms, then checks that the started intent targets
        // CustomPhotosActivity.
        return open(CustomPhotosActivity::class.java, next(home, CustomPhotosActivity::class.java))
    }

    private fun CustomPhotosActivity.fields(): Map<String, CustomEditText> {
        val box = findViewById<LinearLayout>(R.id.linFieldContainer)
        // Every child is cast to CustomEditText, so any other view in the container would throw.
        // associateBy keeps layout order in its keys, and a duplicate name keeps only the last
        // field.
        return (0 until box.childCount).map { box.getChildAt(it) as CustomEditText }.associateBy { it.metaTpl.name }
    }

    @Test
    fun oneFieldPerTemplateAndTheyAreSent() {
        val screen = customPhotos()
        val fields = screen.fields()
        // The key order is the layout order, which follows the order of the server templates.
        assertEquals(listOf("site", "asset_no", "inspection_date", "condition", "notes"), fields.keys.toList())
        fields["site"]!!.setText("Depot 4")
        fields["asset_no"]!!.setText("AS-100")
        fields["notes"]!!.setText("Scratched")
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        val upload = next(screen, UploadViewActivity::class.java)
        val est = HistoryX.getEstimate(app, upload.getLongExtra("EstId", -1))!!
        assertEquals("GENERIC", est.carRegNum)
        // inspection_date and condition were left blank and are missing from the map, so blank
        // fields are not stored. The registration is always "GENERIC" on this screen.
        assertEquals(mapOf("site" to "Depot 4", "asset_no" to "AS-100", "notes" to "Scratched"), est.metadata)
    }

    @Test
    fun aFieldClearedOnAReopenedEstimateIsNotSent() {
        account(custom = true)
        assertTrue(ServerData.updateServerData(app, false))
        // Stored with registration "GENERIC", like an estimate saved from this screen.
        val est = storedEstimate(EstHistoryType.UNSENT, "GENERIC")
        est.metadata.putAll(mapOf("site" to "Depot 4", "asset_no" to "AS-100", "notes" to "Scratched"))
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        val home = home(MainGenericActivity::class.java)
        home.findViewById<View>(R.id.btnUnsent).performClick()
        val list = open(HistoryActivity::class.java, next(home, HistoryActivity::class.java))
        // The list loads off the main thread, and the loading panel is hidden when it is done.
        // frame() then lays out the rows so that getChildAt(0) exists.
        waitFor("history list") { list.findViewById<View>(R.id.loadingPanel).visibility == View.GONE }
        frame()
        val rows = list.findViewById<ListView>(R.id.listHistory)
        rows.performItemClick(rows.getChildAt(0), 0, 0)
        val screen = open(CustomPhotosActivity::class.java, next(list, CustomPhotosActivity::class.java))
        assertEquals("Scratched", screen.fields()["notes"]!!.text.toString())
        // Clearing a field on a reopened estimate must remove its key, not keep the old value or
        // store an empty one.
        screen.fields()["notes"]!!.setText("")
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        val upload = next(screen, UploadViewActivity::class.java)
        assertEquals(mapOf("site" to "Depot 4", "asset_no" to "AS-100"),
            HistoryX.getEstimate(app, upload.getLongExtra("EstId", -1))!!.metadata)
    }

    @Test
    fun inputRulesAreCheckedBeforeSend() {
        val screen = customPhotos()
        val send = screen.findViewById<View>(R.id.btnSendPhotos)
        send.performClick()
        assertEquals("Please fill 'Site' field!", ShadowToast.getTextOfLatestToast())
        screen.fields()["site"]!!.setText("Depot 4")
        screen.fields()["asset_no"]!!.setText("AS-100")
        // With the required fields filled, the next check is the account code, so emptying it
        // produces the second toast.
        screen.findViewById<EditText>(R.id.etAccount).setText("")
        send.performClick()
        assertEquals("Please enter Account Code", ShadowToast.getTextOfLatestToast())
        // Lets any posted start run before asserting that nothing was started.
        idle()
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theDateFieldTakesTheDatePickersDate() {
        val screen = customPhotos()
        val date = screen.fields()["inspection_date"]!!
        date.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker's month is zero-based, so month 2 appears as 03. The field shows the day
        // first, then the month, then the year.
        dialog.updateDate(2024, 2, 5)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frame()
        assertEquals("05/03/2024", date.text.toString())
    }

    @Test
    fun aFieldWithTipsOffersThem() {
        val screen = customPhotos()
        val condition = screen.fields()["condition"]!!
        // Focusing the field opens its list of tips; item 1 is the one expected to be "Fair".
        condition.requestFocus()
        idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Fair", condition.text.toString())
    }

    @Test
    fun apexSigningComesBeforeTheUploadWhenOn() {
        // With ApexPdf on, a valid send opens ApexActivity instead of the upload screen.
        SettingTool.setBoolSetting(app, "ApexPdf", true)
        val screen = customPhotos()
        screen.fields()["site"]!!.setText("Depot 4")
        screen.fields()["asset_no"]!!.setText("AS-100")
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        next(screen, ApexActivity::class.java)
    }
}
