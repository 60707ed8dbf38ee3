/*
 * Exercises ApexActivity's signing flow against a WeServer started fresh for each test. The page
 * URL carries the estimate's data as JSON, and a drawn signature plus the Next menu item asks the
 * page to go on. The page's reply is then delivered to loadSign on a separate thread. On success
 * the signed PDF becomes the estimate's first media file and the activity finishes with OK. When
 * the sign service refuses the account, an error dialog offers to send without the agreement, and
 * choosing it finishes with a cancel.
 */
package com.valraria.weestimate.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import com.valraria.weestimate.main.CaptureTestKit.app
import com.valraria.weestimate.main.CaptureTestKit.idleUntil
import com.valraria.weestimate.main.CaptureTestKit.reload
import com.valraria.weestimate.main.CaptureTestKit.savedEstimate
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.DrawingView
import com.valraria.weestimate.stubs.server.WeServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApexActivityTest {
    private lateinit var server: WeServer

    @Before
    fun setUp() {
        // Each test gets its own server on a free port, and SignServiceUrl must point at it before
        // ApexActivity is built.
        server = WeServer.start(0)
        ApexActivity.SignServiceUrl = server.baseUrl()
        SettingTool.setSetting(app, "AccountCode", "DEMO1")
    }

    @After
    fun tearDown() = server.stop()

    private fun estimateToSign(): UEstimate {
        val est = savedEstimate()
        est.metadata["customer_name_const"] = "Jo Smith"
        est.metadata["registration_number_const"] = "ABC123"
        // Stores the estimate with both fields as unsent before the signing screen opens it by id.
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        return est
    }

    /**
     * Holds what later steps need once openAndSign returns.
     */
    private class Signing(val apex: ApexActivity, val webView: WebView, val pageUrl: String)

    /** Opens the signing screen as the custom-photos screen does, loads its page, signs and presses Next. */
    private fun openAndSign(est: UEstimate): Signing {
        val apex = Robolectric.buildActivity(ApexActivity::class.java, ApexActivity.newIntent(app, est.id)).setup().get()
        val webView = apex.requireViewById<WebView>(R.id.web_view)
        /**
         * A Robolectric WebView fetches nothing; lastLoadedUrl only records the URL the activity
         * gave it.
         */
        val pageUrl = shadowOf(webView).lastLoadedUrl
        assertTrue(pageUrl.startsWith(server.baseUrl() + "sign-template?data="))
        val data = JSONObject(Uri.parse(pageUrl).getQueryParameter("data")!!)
        assertEquals("DEMO1", data.getString("accountCode"))
        assertEquals("Jo Smith", data.getJSONObject("customFields").getString("customer_name_const"))
        /**
         * The page never finishes loading in Robolectric, so the client's page-finished callback
         * is called directly.
         */
        shadowOf(webView).webViewClient.onPageFinished(webView, pageUrl)

        val pad = apex.requireViewById<DrawingView>(R.id.apex_drawing_view)
        /**
         * All three events share the down time t, with event times 0, 50 and 100 ms later.
         * Together they draw one stroke from (10,10) through (120,60) to (200,30).
         */
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120f, 60f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200f, 30f, 0))

        assertTrue(shadowOf(apex).clickMenuItem(R.id.action_next))
        /**
         * Next only asks the page through a javascript: URL; the signing itself waits for
         * loadSign.
         */
        assertEquals("javascript:canGoNextAndroid()", shadowOf(webView).lastLoadedUrl)
        return Signing(apex, webView, pageUrl)
    }

    /**
     * The page's part (a WebView here runs no script): canGoNextAndroid hands its params to Android.loadSign, which a
     * WebView calls on its own bridge thread.
     */
    private fun pageCallsLoadSign(s: Signing) {
        // Fetches the real page from the server to get the params its script would pass.
        val html = URL(s.pageUrl).readText()
        // The lazy match takes the first object up to "};" on one line: "var params = {\"a\":1};"
        // gives {"a":1}.
        val params = Regex("var params = (\\{.*?\\});").find(html)!!.groupValues[1]
        // The object registered under "Android" is the activity itself.
        val bridge = Thread { (shadowOf(s.webView).getJavascriptInterface("Android") as ApexActivity).loadSign(params) }
        bridge.start()
        // join makes loadSign return before the test idles the main looper, where any work it
        // posted then runs.
        bridge.join()
    }

    @Test
    fun signedAgreementIsAttachedToTheEstimate() {
        val est = estimateToSign()
        val signing = openAndSign(est)
        val apex = signing.apex
        pageCallsLoadSign(signing)
        // Finishing marks the end of the flow; the PDF and the result are checked after it.
        idleUntil { apex.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(apex).resultCode)
        val pdf = reload(est).mediaFiles.first()
        assertEquals(ApexActivity.PDF_FILE_NAME, File(pdf.filePath).name)
        // A PDF file starts with the ASCII bytes "%PDF".
        assertEquals("%PDF", File(pdf.filePath).readBytes().copyOf(4).toString(Charsets.US_ASCII))
    }

    @Test
    fun failedSigningOffersTryAgainOrSendWithout() {
        val est = estimateToSign()
        val signing = openAndSign(est)
        val apex = signing.apex
        // The sign service refuses an account it does not know.
        SettingTool.setSetting(app, "AccountCode", "NOBODY")
        pageCallsLoadSign(signing)
        // The progress dialog gives way to the error dialog.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog && it.isShowing } }

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(apex.isFinishing)
        // A failed signing stores nothing.
        assertEquals(0, reload(est).mediaFiles.size)
        // "Send" goes on without the agreement: the caller sees a cancel.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the button's handler, after which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(apex.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(apex).resultCode)
    }
}
