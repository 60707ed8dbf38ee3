/*
 * Robolectric tests for the new-design screens: the home drawer, the recent-estimate list,
 * restarting through StartActivity, editing in history with save or discard, search and undoable
 * swipe-delete, gallery import and the signature drawing. setUp gives every test the same start:
 * an unreachable server URL, an account code, the NewDesign flag, the image provider and an empty
 * estimate history. Robolectric does not launch started activities by itself. So openHome,
 * navigate and open take the recorded Intent, check its target and build the next activity from
 * it. tap sends real touch events so that list rows respond through their normal listeners.
 */
package com.valraria.weestimate.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.valraria.weestimate.StartActivity
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.viewmodel.HistoryViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NewDesignTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // No request leaves the machine: the server is a closed loopback port.
        WeServerRequest.BaseServerUrl = "http://127.0.0.1:9/"
        // Settings are written before any activity is built, because StartActivity and
        // MainActivity read them while they are created.
        SettingTool.setSetting(app, "AccountCode", "DEMO1")
        SettingTool.setBoolSetting(app, "NewDesign", true)
        // Picasso finds its context through its provider; the estimate database outlives a test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.valraria.weestimate.com.squareup.picasso")
        // Clearing every saved estimate keeps the item counts asserted below, such as 1 or 2,
        // limited to what the test itself saved.
        com.valraria.weestimate.main.history.HistoryX.getAllEstimates(app).forEach {
            com.valraria.weestimate.main.history.HistoryX.deleteEstimate(app, it.id)
        }
    }

    /**
     * Runs only tasks already queued on the main looper; work on background threads still needs
     * waitFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 15 s. Sleeping before each idle gives background threads time to post their
     * results. The final assertTrue turns a timeout into an ordinary assertion failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(condition())
    }

    /** StartActivity as the launcher starts it; returns it and the home screen it opened. */
    private fun openHome(): Pair<StartActivity, ActivityController<MainActivity>> {
        // setup runs create, start and resume. With NewDesign on, StartActivity is expected to
        // launch MainActivity, and the assertion below checks that.
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val started = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // Building from the started Intent keeps its extras, so the home screen sees what
        // StartActivity passed on.
        return Pair(start, Robolectric.buildActivity(MainActivity::class.java, started).setup())
    }

    private fun navigate(home: Activity, itemId: Int): Intent {
        val nav = home.findViewById<NavigationView>(R.id.acrivity_nav_view)!!
        (home as MainActivity).onNavigationItemSelected(nav.menu.findItem(itemId))
        idle()
        return shadowOf(home).nextStartedActivity
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): ActivityController<T> {
        // Checking the target first makes a wrong route fail with a clear message instead of
        // building the wrong screen.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun saveUnsent(reg: String): UEstimate {
        val est = UEstimate()
        est.carRegNum = reg
        est.jobNumber = "42"
        // Saved as UNSENT, so it appears in the recent list and in the unsent history.
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        return est
    }

    private fun tap(view: View) {
        val loc = IntArray(2)
        // Window coordinates of the view's top-left corner. Adding half the size gives its centre:
        // a 200x80 view at (0,100) is tapped at (100,140).
        view.getLocationInWindow(loc)
        val x = loc[0] + view.width / 2f
        val y = loc[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        val root = view.rootView
        // Dispatching from the root lets normal hit-testing route the event to the view under the
        // point, as a finger would.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down event, well under the default long-press
        // timeout, so the pair counts as a click.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun drawerOpensTheScreensOfTheMode() {
        val home = openHome().second.get()
        // Each drawer item must start its own screen; a null Intent here means the item started
        // nothing.
        assertEquals(HistoryActivity::class.java.name, navigate(home, R.id.nav_history).component!!.className)
        assertEquals(EstimateActivity::class.java.name, navigate(home, R.id.nav_new_estimate).component!!.className)
        assertEquals(SettingsActivity::class.java.name, navigate(home, R.id.nav_setting).component!!.className)

        // Custom mode shows the custom menu once the home screen resumes.
        SettingTool.setBoolSetting(app, "IsCustomMode", true)
        val controller = openHome().second
        val menu = controller.get().findViewById<NavigationView>(R.id.acrivity_nav_view)!!.menu
        assertNotNull(menu.findItem(R.id.nav_custom_photo))
        // In custom mode the custom item is present and the repair item is absent.
        assertNull(menu.findItem(R.id.nav_repair))
    }

    @Test
    fun recentCardOpensItsEstimate() {
        val est = saveUnsent("CARD1")
        val home = openHome().second.get()
        val recycler = home.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The adapter already holds the one estimate, but row views exist only after layout, hence
        // the waitFor below.
        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals(View.GONE, home.findViewById<View>(R.id.empty_label)!!.visibility)

        waitFor { recycler.childCount > 0 }
        tap(recycler.getChildAt(0))
        val started = shadowOf(home).nextStartedActivity
        assertEquals(EstimateActivity::class.java.name, started.component!!.className)
        // The estimate id travels under this extra key; -1 is returned only if the extra is
        // missing.
        assertEquals(est.id, started.getLongExtra("com.valraria.weestimate.main.est_id", -1))
    }

    @Test
    fun modeChangeRestartsThroughStartActivity() {
        val (start, controller) = openHome()
        val home = controller.get()
        SettingTool.setBoolSetting(app, "RestartApp", true)
        // With RestartApp set, pausing and resuming makes the home screen finish with result code
        // 2.
        controller.pause().resume()
        assertTrue(home.isFinishing)
        assertEquals(2, shadowOf(home).resultCode)

        // StartActivity routes again by the settings: the old home screen now.
        SettingTool.setBoolSetting(app, "NewDesign", false)
        // Delivering code 2 back to StartActivity makes it route again from the current settings.
        // With NewDesign now off, it opens the old design's screen.
        shadowOf(start).receiveResult(Intent(app, MainActivity::class.java), 2, null)
        assertEquals("com.valraria.weestimate.olddesign.MainRepairActivity",
                shadowOf(start).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyEditsAnEstimateAndSavesItOnTheDialogChoice() {
        val original = saveUnsent("OLD1")
        val home = openHome().second.get()
        // The unsent drawer item opens the history of UNSENT estimates.
        val history = open(HistoryActivity::class.java, navigate(home, R.id.nav_unsend)).get()
        val recycler = history.findViewById<RecyclerView>(R.id.history_recycler_view)!!
        waitFor { recycler.childCount == 1 }
        tap(recycler.getChildAt(0))

        val estimate = open(EstimateActivity::class.java, shadowOf(history).nextStartedActivity).get()
        val fields = estimate.findViewById<LinearLayout>(R.id.meta_tpl_container)!!
        // The first field in the container holds the registration. It is filled asynchronously, so
        // the test waits for the saved value before editing.
        waitFor { (fields.getChildAt(0) as EditText).text.toString() == "OLD1" }
        (fields.getChildAt(0) as EditText).setText("NEW1")

        // Back after a change shows a dialog, and the positive button saves.
        estimate.onBackPressed()
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(estimate.isFinishing)

        val unsent = HistoryX.getEstimates(app, EstHistoryType.UNSENT)
        assertEquals(listOf("NEW1"), unsent.map { it.carRegNum })
        // Only NEW1 remains and the original id is gone, so saving an edit stores a new record in
        // place of the old one.
        assertNull(HistoryX.getEstimate(app, original.id))
    }

    /** The estimate screen on a saved unsent estimate, once its registration field shows the saved value. */
    private fun openUnsent(original: UEstimate): Pair<EstimateActivity, EditText> {
        val intent = EstimateActivity.newIntent(app, com.valraria.weestimate.main.types.EstimateActivityType.REPAIR,
                original.id, EstHistoryType.UNSENT)
        val estimate = open(EstimateActivity::class.java, intent).get()
        val field = estimate.findViewById<LinearLayout>(R.id.meta_tpl_container)!!.getChildAt(0) as EditText
        waitFor { field.text.toString() == original.carRegNum }
        return Pair(estimate, field)
    }

    @Test
    fun discardKeepsTheOriginal() {
        val (estimate, field) = openUnsent(saveUnsent("KEEP1"))
        field.setText("GONE1")
        estimate.onBackPressed()
        idle()
        // The negative button discards the edit, so the stored registration stays KEEP1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(estimate.isFinishing)
        assertEquals(listOf("KEEP1"), HistoryX.getEstimates(app, EstHistoryType.UNSENT).map { it.carRegNum })
    }

    @Test
    fun backOnAnUnchangedEstimateFinishesWithoutAsking() {
        val original = saveUnsent("SAME1")
        val estimate = openUnsent(original).first
        estimate.onBackPressed()
        idle()
        // With no change, back finishes the screen without a dialog and leaves the same estimate
        // id in place.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(estimate.isFinishing)
        assertEquals(listOf(original.id), HistoryX.getEstimates(app, EstHistoryType.UNSENT).map { it.id })
    }

    @Test
    fun historySearchFiltersAndSwipeDeleteCanBeUndone() {
        saveUnsent("AAA111")
        saveUnsent("BBB222")
        val history = Robolectric.buildActivity(HistoryActivity::class.java,
                HistoryActivity.newIntent(app, EstHistoryType.UNSENT)).setup().get()
        val recycler = history.findViewById<RecyclerView>(R.id.history_recycler_view)!!
        val viewModel = ViewModelProvider(history).get(HistoryViewModel::class.java)

        // "bbb" matches BBB222, so the filter ignores case.
        viewModel.changeFilterText("bbb")
        idle()
        assertEquals(1, recycler.adapter!!.itemCount)
        viewModel.changeFilterText("")
        idle()
        assertEquals(2, recycler.adapter!!.itemCount)

        // The swipe needs a bound view holder, so the rows must be laid out first.
        waitFor { recycler.childCount == 2 }
        // onSwipe is called directly instead of simulating a swipe gesture.
        viewModel.onSwipe(recycler.getChildViewHolder(recycler.getChildAt(0)) as com.valraria.weestimate.main.adapters.HistoryAdapter.HistoryHolder)
        idle()
        assertEquals(1, recycler.adapter!!.itemCount)
        // The snackbar's undo puts the row back.
        val snackbarAction = history.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!
        snackbarAction.performClick()
        idle()
        assertEquals(2, recycler.adapter!!.itemCount)
        // Undo restores the estimate both in the list and in stored history.
        assertEquals(2, HistoryX.getEstimates(app, EstHistoryType.UNSENT).size)
    }

    @Test
    fun galleryImportAddsTheSuppliedImages() {
        val est = saveUnsent("GAL1")
        val pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
        pictures.mkdirs()
        val image = File(pictures, "photo1.jpg")
        // A 40x30 JPEG in the public Pictures folder gives the gallery exactly one image to
        // return.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, image.outputStream())

        val intent = EstimateActivity.newIntent(app, com.valraria.weestimate.main.types.EstimateActivityType.REPAIR,
                est.id, EstHistoryType.UNSENT)
        val estimate = open(EstimateActivity::class.java, intent).get()
        estimate.findViewById<View>(R.id.take_photo)!!.performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // take_photo opens a chooser; index 1 picks its second entry, the gallery.
        shadowOf(dialog).clickOnItem(1)
        idle()

        val pick = shadowOf(estimate).nextStartedActivityForResult
        val gallery = Robolectric.buildActivity(com.tangxiaolv.telegramgallery.GalleryActivity::class.java, pick.intent).setup().get()
        // The gallery screen is built from the pick Intent, and its result is handed back by hand
        // to the estimate screen.
        shadowOf(estimate).receiveResult(pick.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        idle()
        val stack = estimate.findViewById<android.widget.StackView>(R.id.stack_view)!!
        // The stack shows one item for the one imported image.
        waitFor { stack.adapter != null && stack.adapter.count == 1 }
    }

    @Test
    fun drawingSavesTheSignaturePdfIntoTheEstimate() {
        val est = saveUnsent("SIGN1")
        val drawing = Robolectric.buildActivity(DrawingActivity::class.java, DrawingActivity.newIntent(app, est.id)).setup().get()
        // action_next saves the drawing as a signature file and finishes with RESULT_OK.
        shadowOf(drawing).clickMenuItem(R.id.action_next)
        waitFor { drawing.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).resultCode)
        val saved = HistoryX.getEstimates(app, EstHistoryType.UNSENT).first()
        val signature = File(saved.mediaFiles[0].filePath)
        // The signature is the estimate's first media file and carries the fixed signature file
        // name.
        assertEquals(DrawingActivity.SIGNATURE_FILE_NAME, signature.name)
        assertTrue(signature.exists())
    }
}
