/*
 * Tests the repair and generic home screens as StartActivity opens them, with the mode chosen by
 * account(custom). Each button is tapped and next() checks which screen it starts and with what
 * extras. Other tests cover the login button and AutoLogin, the news ticker's link, a news table
 * that cannot be read, a home opened in the wrong mode, and the restart and server-data flags the
 * settings screen leaves behind.
 */
package com.valraria.weestimate.olddesign

import android.content.Intent
import android.view.View
import com.valraria.weestimate.main.SettingsActivity
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The two home screens as StartActivity opens them. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest : EstimateTestBase() {

    @Test
    fun repairHomeButtonsOpenTheirScreens() {
        account()
        val home = home(MainRepairActivity::class.java)
        // The order matters: indexes 2 and 4 of the started intents are checked below for the scan
        // and unsent extras.
        val expected = listOf(
            R.id.btnNew to NewEstimateActivity::class.java,
            R.id.btnRepair to RepairPhotosActivity::class.java,
            R.id.btnScan to RepairPhotosActivity::class.java,
            R.id.btnHistory to HistoryActivity::class.java,
            R.id.btnUnsent to HistoryActivity::class.java,
            R.id.btnSettings to SettingsActivity::class.java)
        // Each tap is followed by next(), which idles the looper and takes that button's started
        // intent before the next tap.
        val started = expected.map { (id, cls) ->
            home.findViewById<View>(id).performClick()
            next(home, cls)
        }
        assertTrue(started[2].getBooleanExtra("is_scan", false))
        assertTrue(started[4].getBooleanExtra("is_unsent", false))
        // Login belongs to the generic home: the repair home does not show it.
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnLogin).visibility)
        // The workers were scheduled.
        assertTrue(androidx.work.WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateServerData").get().isNotEmpty())
    }

    @Test
    fun genericHomeOpensCustomPhotosAndLoginWithAutoLogin() {
        account(custom = true)
        // The login button shows only when AutoLogin is set; loginIsHiddenWithoutAutoLogin checks
        // the opposite case.
        SettingTool.setBoolSetting(app, "AutoLogin", true)
        val home = home(MainGenericActivity::class.java)
        home.findViewById<View>(R.id.btnRepair).performClick()
        next(home, CustomPhotosActivity::class.java)
        home.findViewById<View>(R.id.btnScan).performClick()
        assertTrue(next(home, CustomPhotosActivity::class.java).getBooleanExtra("is_scan", false))
        val login = home.findViewById<View>(R.id.btnLogin)
        assertEquals(View.VISIBLE, login.visibility)
        login.performClick()
        idle()
        // Login opens an ACTION_VIEW intent, not one of the app's own screens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun loginIsHiddenWithoutAutoLogin() {
        account(custom = true)
        val home = home(MainGenericActivity::class.java)
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnLogin).visibility)
    }

    @Test
    fun newsTickerShowsTheServersNewsAndOpensItsUrl() {
        account()
        // The news ticker's text and link come from the fetched server data.
        assertTrue(ServerData.updateServerData(app, false))
        val home = home(MainRepairActivity::class.java)
        val ticker = home.findViewById<android.widget.TextView>(R.id.marqueeTextView)
        // The ticker's text is shown only after a frame runs, because the base class pauses the
        // choreographer.
        frame()
        assertTrue(ticker.text.toString().contains("Photo stages now guide each side of the vehicle"))
        ticker.performClick()
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1/news/stages", view.dataString)
    }

    @Test
    fun aTapOnATickerWhoseNewsFailedToLoadOpensNothing() {
        account()
        assertTrue(ServerData.updateServerData(app, false))
        // A news position table of an older shape: reading the position fails.
        app.openOrCreateDatabase("NewsParamsDb", 0, null).use {
            it.execSQL("DROP TABLE NewsParam")
            it.execSQL("CREATE TABLE NewsParam (id INTEGER PRIMARY KEY, news_crc INTEGER)")
        }
        // The same broken table is checked from both homes, switching the account mode before
        // each.
        for ((custom, cls) in listOf(false to MainRepairActivity::class.java, true to MainGenericActivity::class.java)) {
            account(custom)
            val home = home(cls)
            home.findViewById<View>(R.id.marqueeTextView).performClick()
            assertNull(shadowOf(home).nextStartedActivity)
        }
    }

    @Test
    fun aHomeOpenedOutsideItsModeHandsOverAndCloses() {
        // Each triple holds the mode, a home that does not match it, and the home expected to take
        // over.
        for ((custom, cls, other) in listOf(Triple(false, MainGenericActivity::class.java, MainRepairActivity::class.java),
                Triple(true, MainRepairActivity::class.java, MainGenericActivity::class.java))) {
            account(custom)
            // Opened directly with an intent, not through StartActivity, so the home itself has to
            // notice the wrong mode.
            val home = open(cls, Intent(app, cls))
            next(home, other)
            assertTrue(home.isFinishing)
        }
    }

    @Test
    fun aModeChangeRestartsIntoTheOtherHome() {
        account()
        // The controller is kept so that pause and resume can be driven after the settings change.
        val controller = org.robolectric.Robolectric.buildActivity(MainRepairActivity::class.java).setup()
        // The settings screen switches the mode and asks for a restart.
        SettingTool.setBoolSetting(app, "IsCustomMode", true)
        SettingTool.setBoolSetting(app, "RestartApp", true)
        // Resuming the home reads RestartApp and starts StartActivity again.
        controller.pause().resume()
        val relaunch = next(controller.get(), com.valraria.weestimate.StartActivity::class.java)
        val start = open(com.valraria.weestimate.StartActivity::class.java, relaunch)
        next(start, MainGenericActivity::class.java)
        // The default is true, so false here means the flag was cleared, not just missing.
        assertTrue(!SettingTool.getBoolSetting(app, "RestartApp", true))
    }

    @Test
    fun modeChangeRefreshesTheServerDataOnTheGenericHome() {
        account(custom = true)
        SettingTool.setBoolSetting(app, "ChangeAppMode", true)
        home(MainGenericActivity::class.java)
        // The server data loads in the background; five templates, the same number the custom
        // photos screen shows, mean the refresh finished.
        waitFor("server data") { ServerData.getMetaTpls(app).size == 5 }
        assertTrue(!SettingTool.getBoolSetting(app, "ChangeAppMode", true))
    }
}
