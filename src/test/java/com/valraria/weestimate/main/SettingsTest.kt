/*
 * Robolectric tests that open the settings screen the way a user does and check what its
 * preferences do. StartActivity opens the home activity, whose Settings menu item starts
 * SettingsActivity, and each test then works on that activity's SettingsFragment. setUp stores a
 * known account code and design flag and empties the estimate history before every test. serve()
 * can swap the server base URL for a loopback HttpServer that gives one fixed JSON reply. Server
 * work finishes after the call that starts it, so tests poll with waitFor, which keeps draining
 * the main looper so that posted callbacks and dialogs can run.
 */
package com.valraria.weestimate.main

import android.content.Intent
import android.os.Looper
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import com.valraria.weestimate.StartActivity
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.network.WeServerRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The Robolectric application. SettingTool writes through it and the activities read from it,
     * so the values set in setUp are the ones the screen shows.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Stays null unless a test calls serve(); tearDown stops it only in that case.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // Reset before every test so a port from an earlier test's serve() does not carry over to
        // a test that never starts a server.
        WeServerRequest.BaseServerUrl = "http://127.0.0.1:9/"
        // "OLD1" is the summary the first test checks and the value the refused-account test
        // expects to be put back.
        SettingTool.setSetting(app, "AccountCode", "OLD1")
        SettingTool.setBoolSetting(app, "NewDesign", true)
        // Picasso finds its context through its provider; the estimate database outlives a test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.valraria.weestimate.com.squareup.picasso")
        // Every saved estimate is deleted by id, so each test starts with an empty history before
        // it saves its own.
        com.valraria.weestimate.main.history.HistoryX.getAllEstimates(app).forEach {
            com.valraria.weestimate.main.history.HistoryX.deleteEstimate(app, it.id)
        }
    }

    @After
    fun tearDown() {
        // The safe call skips tests that never started a server; stop(0) closes it with no delay.
        server?.stop(0)
    }

    /** A loopback server answering every request with [body]. */
    private fun serve(body: String) {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The context "/" matches every path, so any endpoint the app calls gets the same body.
        srv.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // The length is taken from the encoded bytes, not from the string's character count,
            // so the header stays right even for non-ASCII text.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        srv.start()
        server = srv
        // The real port is only known after binding to port 0, so it is read back from the server
        // address.
        WeServerRequest.BaseServerUrl = "http://127.0.0.1:${srv.address.port}/"
    }

    /**
     * Runs the tasks already posted to the main looper. Without this, callbacks and dialogs that
     * the code under test posts would never run inside the test.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 15 s and idles the looper between checks. The final assert makes
     * a timeout fail the test rather than return quietly.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(condition())
    }

    /** StartActivity, then the home screen's Settings item, as the user reaches the settings. */
    private fun openSettings(): SettingsFragment {
        // setup() takes the activity through create, start and resume. Robolectric records
        // StartActivity's launch instead of performing it, so nextStartedActivity supplies the
        // intent used to build MainActivity by hand.
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        val nav = home.findViewById<NavigationView>(R.id.acrivity_nav_view)!!
        // Calls the navigation handler directly with the Settings item, as tapping it would, then
        // idles so that any posted launch is recorded before it is read.
        home.onNavigationItemSelected(nav.menu.findItem(R.id.nav_setting))
        idle()
        val intent: Intent = shadowOf(home).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // The bound toolbar is the one on screen and serves as the action bar.
        assertNotNull(settings.findViewById(R.id.pref_toolbar))
        assertNotNull(settings.supportActionBar)
        // The cast relies on SettingsActivity having added its fragment under the tag "Settings".
        return settings.supportFragmentManager.findFragmentByTag("Settings") as SettingsFragment
    }

    /** Enters [value] into a text preference as its dialog does. */
    private fun enter(pref: EditTextPreference, value: String) {
        // Copies the dialog's order: the change listener may refuse the value, and only an
        // accepted value is written. Idling afterwards lets any work the listener posted begin.
        if (pref.callChangeListener(value)) pref.text = value
        idle()
    }

    @Test
    fun screenShowsThePreferencesTheCodeReads() {
        val fragment = openSettings()
        // findPreference returns null for a missing key. The key is passed as the assertion
        // message, so a failure names the missing preference.
        for (key in listOf("AccountCode", "Email", "Country", "CreatedBy", "OrmLogin", "PartsTraderLogin", "VersionName",
                "UpdateServerData", "ExportImages", "IsCustomMode", "NewDesign", "MainWebView", "IsBetterQuality",
                "IsSmallerImages", "AppPassword", "OrmPassword", "PartsTraderPassword")) {
            assertNotNull(key, fragment.findPreference<Preference>(key))
        }
        // The summary shows the code stored in setUp rather than a default.
        assertEquals("OLD1", fragment.findPreference<Preference>("AccountCode")!!.summary)
    }

    @Test
    fun accountCodeAcceptedByTheServerIsStored() {
        // Every request gets this success reply, whatever the endpoint.
        serve("{\"success\":1}")
        val fragment = openSettings()
        enter(fragment.findPreference("AccountCode")!!, "new2")
        // The entry is "new2" but the test expects "NEW2" to be stored, so the code is upper-cased
        // on the way in; a dialog must also have appeared before the wait ends.
        waitFor { SettingTool.getAccountCode(app) == "NEW2" && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null }
    }

    @Test
    fun accountCodeRefusedRestoresTheOldOne() {
        // A refusal reply: success is 0, with an error description.
        serve("{\"success\":0,\"error_desc\":\"Unknown account\"}")
        val fragment = openSettings()
        val pref = fragment.findPreference<EditTextPreference>("AccountCode")!!
        enter(pref, "bad9")
        // Both the stored setting and the summary shown must go back to "OLD1". Checking only one
        // of them would miss a screen that still shows the rejected code.
        waitFor { SettingTool.getAccountCode(app) == "OLD1" && pref.summary == "OLD1" }
    }

    @Test
    fun updateServerDataStoresTemplatesAndNews() {
        // One reply carries custom fields, photo stages and news; the test only checks that the
        // one template named "owner" was stored.
        serve("{\"customFields\":[{\"id\":1,\"name\":\"owner\",\"description\":\"Owner\"}],\"photoStages\":[]," +
                "\"news\":[{\"run_line\":\"Hello\",\"url\":\"\"}]}")
        val fragment = openSettings()
        fragment.findPreference<Preference>("UpdateServerData")!!.performClick()
        idle()
        // The click is expected to open a confirmation dialog, whose positive button starts the
        // refresh. The safe calls let the wait decide the outcome if no dialog is shown.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                ?.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.performClick()
        waitFor { com.valraria.weestimate.main.core.ServerData.getMetaTpls(app).map { it.name } == listOf("owner") }
    }

    @Test
    fun modeSwitchesAskForARestartAndQualitySwitchesExcludeEachOther() {
        val fragment = openSettings()
        val newDesign = fragment.findPreference<SwitchPreference>("NewDesign")!!
        // NewDesign starts as true from setUp; toggling it must set the RestartApp flag.
        newDesign.performClick()
        assertTrue(SettingTool.getBoolSetting(app, "RestartApp", false))

        val better = fragment.findPreference<SwitchPreference>("IsBetterQuality")!!
        val smaller = fragment.findPreference<SwitchPreference>("IsSmallerImages")!!
        better.performClick()
        assertTrue(better.isChecked)
        // Turning smaller images on must turn better quality off, so at most one of the two stays
        // checked.
        smaller.performClick()
        assertTrue(smaller.isChecked)
        assertFalse(better.isChecked)
    }

    @Test
    fun exportCopiesThePhotosToTheBackupFolder() {
        val est = com.valraria.weestimate.main.types.UEstimate()
        est.carRegNum = "EXP1"
        // The estimate is saved before the photo path is made and saved again after the photo is
        // added, so the stored record lists the photo.
        com.valraria.weestimate.main.history.HistoryX.saveEstimate(app, est, com.valraria.weestimate.main.types.EstHistoryType.UNSENT)
        val path = com.valraria.weestimate.main.types.MediaFile.createMediaPath(app, est)!!
        // A 20×20 bitmap compressed as JPEG gives a real image file at the media path.
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, java.io.File(path).outputStream())
        est.addMediaFile(app, path)
        com.valraria.weestimate.main.history.HistoryX.saveEstimate(app, est, com.valraria.weestimate.main.types.EstHistoryType.UNSENT)
        // Granted because the export writes under external storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val fragment = openSettings()
        fragment.findPreference<Preference>("ExportImages")!!.performClick()
        idle()
        // The test presses the dialog's negative button and still expects the photos to be copied.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        val backup = java.io.File(android.os.Environment.getExternalStorageDirectory(), "Media/WeIntBackup")
        // Passes once any regular file exists at any depth under Photos in the backup folder.
        waitFor { java.io.File(backup, "Photos").walkTopDown().any { it.isFile } }
    }
}
