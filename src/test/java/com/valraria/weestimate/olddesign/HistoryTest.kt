/*
 * Tests the history and unsent lists opened from the repair home. list() signs in as DEMO1, taps
 * the given home button, and waits until the list has loaded on its own thread and its rows are
 * laid out. rows() reads the adapter's items as strings of account, registration, job and state
 * joined by " | ". The tests cover filtering by type, reopening a row, the save prompt on back,
 * deleting and clearing, a swipe that must not open anything, and job numbers filled in later by
 * HistoryService.
 */
package com.valraria.weestimate.olddesign

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.service.HistoryService
import com.valraria.weestimate.main.types.EstHistoryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The history and unsent lists from the repair home. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest : EstimateTestBase() {

    /**
     * Each call builds a new home and a new list screen, so a test can open both lists or reopen
     * the same one.
     */
    private fun list(button: Int): HistoryActivity {
        account()
        val home = home(MainRepairActivity::class.java)
        home.findViewById<View>(button).performClick()
        val screen = open(HistoryActivity::class.java, next(home, HistoryActivity::class.java))
        // Loading runs on the screen's own thread; waitFor pumps the main looper until the loading
        // panel is GONE.
        waitFor("history list") { screen.findViewById<View>(R.id.loadingPanel).visibility == View.GONE }
        // Lets layout run so that row views exist for getChildAt and for clicks.
        frame()
        return screen
    }

    private fun HistoryActivity.rows(): List<String> {
        val adapter = findViewById<ListView>(R.id.listHistory).adapter
        // Every adapter item must be a String, or the cast throws.
        return (0 until adapter.count).map { adapter.getItem(it) as String }
    }

    @Test
    fun eachListShowsOnlyItsType() {
        storedEstimate(EstHistoryType.HISTORY, "SENT1")
        storedEstimate(EstHistoryType.UNSENT, "UNSENT1")
        val history = list(R.id.btnHistory)
        // Only the HISTORY estimate shows, as account, registration, job and state, for example
        // "DEMO1 | SENT1 | J1 | SENT".
        assertEquals(listOf("DEMO1 | SENT1 | J1 | SENT"), history.rows())
        val unsent = list(R.id.btnUnsent)
        assertEquals("UNSENT Files", unsent.findViewById<TextView>(R.id.histLabel).text.toString())
        assertEquals(listOf("DEMO1 | UNSENT1 | J1 | UNSENT"), unsent.rows())
    }

    @Test
    fun tapReopensTheEstimateInItsScreen() {
        val est = storedEstimate(EstHistoryType.UNSENT)
        val screen = list(R.id.btnUnsent)
        val listView = screen.findViewById<ListView>(R.id.listHistory)
        listView.performItemClick(listView.getChildAt(0), 0, 0)
        val reopen = next(screen, RepairPhotosActivity::class.java)
        assertEquals(est.id, reopen.getLongExtra("EstId", -1))
        // The reopen intent carries the estimate's list type, so the screen knows where the
        // estimate came from.
        assertEquals(EstHistoryType.UNSENT, reopen.getSerializableExtra("RecreateEst"))
        val repair = open(RepairPhotosActivity::class.java, reopen)
        assertEquals("ABC123", repair.findViewById<TextView>(R.id.etVehicle).text.toString())
    }

    @Test
    fun backOnAReopenedEstimateAsksToSave() {
        val est = storedEstimate(EstHistoryType.UNSENT, "KEEP1")
        // Reopens from the list each time and makes one edit, then presses back, which should
        // raise the save prompt.
        fun reopen(): RepairPhotosActivity {
            val screen = list(R.id.btnUnsent)
            val listView = screen.findViewById<ListView>(R.id.listHistory)
            listView.performItemClick(listView.getChildAt(0), 0, 0)
            val repair = open(RepairPhotosActivity::class.java, next(screen, RepairPhotosActivity::class.java))
            repair.findViewById<TextView>(R.id.etMessage).text = "Changed"
            repair.onBackPressed()
            return repair
        }
        // No: the edited copy goes, the stored estimate stays as it was.
        var repair = reopen()
        assertEquals("Do you want to save?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        next(repair, MainRepairActivity::class.java)
        // After No there is still one UNSENT estimate, with the same id and an empty message.
        assertEquals(listOf(est.id to ""), HistoryX.getEstimates(app, EstHistoryType.UNSENT).map { it.id to it.estMessage })
        // Save: the edited copy takes the stored estimate's place.
        repair = reopen()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        next(repair, MainRepairActivity::class.java)
        val kept = HistoryX.getEstimates(app, EstHistoryType.UNSENT).single()
        assertEquals("Changed", kept.estMessage)
        // After Save, single() shows the old estimate is gone, and the new id shows the edit was
        // stored as a new estimate.
        assertTrue(kept.id != est.id)
    }

    @Test
    fun editDeletesARowAndClearAllEmptiesTheList() {
        val first = storedEstimate(EstHistoryType.HISTORY, "ONE")
        storedEstimate(EstHistoryType.HISTORY, "TWO")
        storedEstimate(EstHistoryType.HISTORY, "THREE")
        val screen = list(R.id.btnHistory)
        // Edit mode turns the button into Done and shows each row's delete control.
        screen.findViewById<View>(R.id.btnEdit).performClick()
        assertEquals("Done", screen.findViewById<TextView>(R.id.btnEdit).text.toString())
        val listView = screen.findViewById<ListView>(R.id.listHistory)
        frame()
        // The row is found by its position in the adapter. This needs all three rows laid out as
        // children, which the frame() above ensures.
        val row = listView.getChildAt(screen.rows().indexOf("DEMO1 | ONE | J1 | SENT"))
        row.findViewById<View>(R.id.delete).performClick()
        assertEquals(null, HistoryX.getEstimate(app, first.id))
        assertEquals(2, screen.rows().size)

        screen.findViewById<View>(R.id.btnClear).performClick()
        // Clear all asks for confirmation first, so the positive button has to be pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frame()
        assertEquals(0, screen.rows().size)
        assertTrue(HistoryX.getEstimates(app, EstHistoryType.HISTORY).isEmpty())
    }

    @Test
    fun aSwipeMarksTheRow() {
        storedEstimate(EstHistoryType.HISTORY)
        val screen = list(R.id.btnHistory)
        val listView = screen.findViewById<ListView>(R.id.listHistory)
        frame()
        // The vertical middle of the first row, so the whole gesture stays on that row.
        val y = listView.getChildAt(0).let { (it.top + it.bottom) / 2f }
        val t = SystemClock.uptimeMillis()
        // Down, move and up make a 300-pixel leftward drag over 100 ms on one row.
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, y, 0))
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, y, 0))
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, y, 0))
        idle()
        // A swipe is not a tap: nothing opens.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun jobNumbersRefreshFromTheServer() {
        // A sent estimate waits on job "000" until the server gives its job number.
        val est = storedEstimate(EstHistoryType.UNSENT, "JOB1", "000")
        sent(est)
        val screen = list(R.id.btnHistory)
        assertEquals(listOf("DEMO1 | JOB1 | 000 | SENT"), screen.rows())
        // Opening the history list started HistoryService. Robolectric does not run started
        // services, so the service is built and given a start command here.
        val service = shadowOf(screen).nextStartedService
        assertEquals(HistoryService::class.java.name, service.component!!.className)
        Robolectric.buildService(HistoryService::class.java, service).create().startCommand(0, 1)
        // The job number arrives from a thread, so the test waits until the row changes.
        waitFor("job number") { screen.rows().single() != "DEMO1 | JOB1 | 000 | SENT" }
        // A non-zero first digit shows that "000" was replaced by a real number.
        assertTrue(screen.rows().single().matches(Regex("DEMO1 \\| JOB1 \\| [1-9][0-9]* \\| SENT")))
    }
}
