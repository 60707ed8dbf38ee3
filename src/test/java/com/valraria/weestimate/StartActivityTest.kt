/*
 * Checks which first screen StartActivity chooses from the saved settings. A new install goes to
 * the web UI, as does MainWebView with an account. An account code alone opens the repair home,
 * and custom mode opens the generic home. Each test writes its settings first; route then sets the
 * web UI address, makes sure WorkManager is initialised and builds StartActivity. Finally route
 * asserts the class of the activity it started and opens that screen from the same intent.
 */
package com.valraria.weestimate

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.valmeno.we_capture.WebViewActivity
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.olddesign.MainGenericActivity
import com.valraria.weestimate.olddesign.MainRepairActivity
import com.valraria.weestimate.olddesign.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    /**
     * Fetched per test instance, since JUnit makes a new instance for each test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Starts StartActivity as the launcher does; opens the screen it started and returns it. */
    private fun <T : Activity> route(expected: Class<T>): T {
        // Set before StartActivity runs; newInstallOpensTheWebUi checks that this exact address
        // reaches the WebView.
        SettingTool.setSetting(app, "WebUiUrl", "http://127.0.0.1:9/web-ui")
        // Robolectric creates no content provider by itself: androidx.startup's, as at a process start
        // (WorkManager stays set up across the tests of one run)
        try { WorkManager.getInstance(app) } catch (e: IllegalStateException) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.valraria.weestimate.androidx-startup")
        }
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val started: Intent = shadowOf(start).nextStartedActivity
        // The intent's component holds only a class name, so names are compared.
        assertEquals(expected.name, started.component!!.className)
        val screen = Robolectric.buildActivity(expected, started).setup().get()
        // A screen that rejected its intent would already be finishing after setup.
        assertFalse(screen.isFinishing)
        return screen
    }

    @Test
    fun newInstallOpensTheWebUi() {
        val web = route(WebViewActivity::class.java)
        val webView = findWebView(web.window.decorView)!!
        assertEquals("http://127.0.0.1:9/web-ui", shadowOf(webView).lastLoadedUrl)
        // The web UI registers both JavaScript bridge names on the WebView.
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"))
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidNg"))
    }

    @Test
    fun webUiChosenInSettingsOpensTheWebUiWithAnAccount() {
        SettingTool.setSetting(app, "AccountCode", "DEMO1")
        SettingTool.setBoolSetting(app, "MainWebView", true)
        // Relies only on route's checks of the started class and that it stays open.
        route(WebViewActivity::class.java)
    }

    @Test
    fun accountCodeOpensTheRepairHome() {
        SettingTool.setSetting(app, "AccountCode", "DEMO1")
        val home = route(MainRepairActivity::class.java)
        // The button's presence shows the home layout was inflated.
        assertNotNull(home.findViewById(R.id.btnNew))
    }

    @Test
    fun customModeOpensTheGenericHome() {
        SettingTool.setSetting(app, "AccountCode", "DEMO1")
        SettingTool.setBoolSetting(app, "IsCustomMode", true)
        val home = route(MainGenericActivity::class.java)
        assertNotNull(home.findViewById(R.id.btnNew))
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree has none.
     */
    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
