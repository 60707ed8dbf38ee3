/*
 * Sets up the activity's layout and configures its WebView once in onCreate. The WebView has
 * JavaScript and DOM storage on, lets media play without a user gesture, allows remote debugging
 * only in debuggable builds, and exposes the activity to page scripts under two names. When the
 * OfflineMode setting is on, GET requests are answered by CacheHandler. Otherwise, and for other
 * methods, the WebView loads them normally. onPageFinished hides the progress bar and, unless
 * mLoadError is set, records a successful load and hides the refresh view.
 */
package com.valmeno.we_capture

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.valraria.weestimate.webview.databinding.ActivityWebViewBinding
import com.valmeno.we_capture.helper.SettingTool
import com.valmeno.we_capture.logic.CacheHandler

open class WebViewBaseActivity : FragmentActivity() {
    protected lateinit var bind: ActivityWebViewBinding
    /**
     * Protected so subclasses can set it; when true, onPageFinished leaves mSuccessfulLoad and the
     * refresh view unchanged.
     */
    protected var mLoadError = false
    private var mBackPressed = false
    private var mSuccessfulLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(bind.root)
        // createWebView uses bind, so it must run after inflate has assigned it.
        createWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        // The flag test is a bitmask check, so only builds marked debuggable allow Chrome to
        // inspect WebView contents.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        bind.mainWebView.settings.javaScriptEnabled = true
        bind.mainWebView.settings.domStorageEnabled = true
        bind.mainWebView.isScrollbarFadingEnabled = false
        bind.mainWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        bind.mainWebView.settings.mediaPlaybackRequiresUserGesture = false
        // The same activity object is reachable as both Android and AndroidNg; page scripts can
        // call only its methods annotated with @JavascriptInterface.
        bind.mainWebView.addJavascriptInterface(this, "Android")
        bind.mainWebView.addJavascriptInterface(this, "AndroidNg")
        bind.mainWebView.webViewClient = object : WebViewClient() {
            // In offline mode, GET requests are served from the local cache
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // The setting is read on every request, so toggling it takes effect without
                // replacing the client; this callback runs off the main thread.
                val offlineMode = SettingTool.getBoolSetting(this@WebViewBaseActivity, "OfflineMode")
                // Returning null lets the WebView fetch the resource itself.
                if (!offlineMode) return null

                val method = request.method
                if (method != "GET") return null

                Log.d("we-int-log", "Intercepter $method: ${request.url}")

                val response = CacheHandler.processRequest(request, this@WebViewBaseActivity)
                return response
            }

            override fun onPageFinished(view: WebView, url: String) {
                bind.webProgressBar.visibility = View.GONE

                // If mLoadError is set before the page finishes, the refresh view stays as it was.
                if (!mLoadError) {
                    mSuccessfulLoad = true
                    bind.refresh.visibility = View.GONE
                }
            }
        }
    }
}
