/*
 * Shows a sign-service web page built from the stored estimate's metadata and account code, next
 * to a drawing view where the user draws a signature. The page reaches this activity through the
 * "Android" JavaScript bridge. When the page calls loadSign, a worker thread uploads the drawn
 * signature with the page's params, saves the returned PDF into the estimate's folder, and puts it
 * first in the estimate's media files. It then saves the estimate as unsent and finishes with
 * RESULT_OK. mLoadError and mSuccessfulLoad gate reloading and the Next action, while mCreatePdf
 * keeps a second PDF request from starting while one is running.
 */
package com.valraria.weestimate.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.PhotoUtils
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.databinding.ActivityApexBinding
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.DrawingView

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder

import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

class ApexActivity : AppCompatActivity() {

    private lateinit var bind: ActivityApexBinding
    /**
     * Set only by a main-frame load error and cleared at the start of each loadPage; while true,
     * loadPage checks the network before retrying.
     */
    private var mLoadError = false
    /**
     * Volatile because loadSign reads and sets it on the JavaScript bridge thread, while failure
     * paths reset it on the UI thread; it stays true until a failure resets it.
     */
    @Volatile private var mCreatePdf = false
    /**
     * Becomes true after the first error-free page finish and is never reset, so Next keeps
     * working after a later failed reload.
     */
    private var mSuccessfulLoad = false

    private lateinit var mDrawingView: DrawingView
    /**
     * -1 is the sentinel for a missing extra, which onCreate treats as fatal.
     */
    private var mEstId: Long = -1

    companion object {
        const val PDF_FILE_NAME = "Agreement.pdf"
        // The sign service's host (ends with a slash); a run points it at its own server.
        var SignServiceUrl = "https://sign-service.example/"
        private const val EXTRA_EST_ID = "com.valraria.weestimate.main.est_id"

        /**
         * Callers should start the activity through this, since onCreate reports an error and
         * finishes when the estimate id extra is absent.
         */
        fun newIntent(context: Context, estId: Long): Intent {
            val intent = Intent(context, ApexActivity::class.java )
            intent.putExtra(EXTRA_EST_ID, estId)
            return intent
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bind = ActivityApexBinding.inflate(layoutInflater)
        val view = bind.root

        setContentView(view)
        setSupportActionBar(bind.apexAppBarToolbar)

        mDrawingView = bind.apexDrawingView

        mEstId = intent.getLongExtra(EXTRA_EST_ID, -1)
        if (mEstId == (-1).toLong()) {
            ExceptionHandler.sendException(this, Exception("Empty estimate id."))
            GenHelpers.showToast(this, getString(R.string.internal_error))
            finish()
            return
        }

        bind.cleanBtn.setOnClickListener {
            mDrawingView.cleanBitmap()
        }

        bind.refresh.setOnClickListener {
            loadPage()
        }

        // The client and JavaScript interface must be installed before the first loadPage, or its
        // errors and bridge calls would be missed.
        createWebView()
        loadPage()
    }

    private fun createWebView() {
        bind.webView.settings.javaScriptEnabled = true
        bind.webView.settings.domStorageEnabled = true
        bind.webView.isScrollbarFadingEnabled = false
        bind.webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Exposes this activity to page scripts as "Android"; only methods marked
        // @JavascriptInterface, here loadSign, are callable.
        bind.webView.addJavascriptInterface(this, "Android")
        bind.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                bind.webProgressBar.visibility = View.GONE
                // onPageFinished also fires after a failed load, so this check keeps the refresh
                // button visible and Next disabled in that case.
                if (!mLoadError) {
                    mSuccessfulLoad = true
                    bind.refresh.visibility = View.GONE
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Subresource failures are ignored; a null request gives null == false, which is
                // false, so it is handled as a main-frame error.
                if (request?.isForMainFrame == false) return
                GenHelpers.showToast(this@ApexActivity, getString(R.string.load_page_error))
                bind.refresh.visibility = View.VISIBLE
                mLoadError = true
            }
        }
    }

    private fun loadPage() {
        // The network check only runs when retrying after a failure, not on the first load.
        if (mLoadError) {
            if (!NetworkTools.isNetworkAvailable(this)) {
                GenHelpers.showToast(this, getString(R.string.missing_internet_connection))
                return
            }
        }

        val uEstimate = HistoryX.getEstimate(this, mEstId)
        if (uEstimate == null) {
            ExceptionHandler.sendException(this, Exception("Estimate not found: $mEstId"))
            GenHelpers.showToast(this, getString(R.string.internal_error))
            finish()
            return
        }

        val accountCode = SettingTool.getAccountCode(this)

        val json = JSONObject()
        json.put("accountCode", accountCode)
        json.put("customFields", JSONObject(uEstimate.metadata))
        // With account code A1 and metadata {"k":"v"}, data is the URL-encoded
        // {"accountCode":"A1","customFields":{"k":"v"}} appended to the sign-template path.
        var url = "${SignServiceUrl}sign-template?data=${URLEncoder.encode(json.toString(), "utf-8")}"

        // Retry
        mLoadError = false
        bind.refresh.visibility = View.GONE
        bind.webProgressBar.visibility = View.VISIBLE
        bind.webView.loadUrl(url)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.apex_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_next -> {
                if (mSuccessfulLoad) {
                    // Runs the page's canGoNextAndroid function only after a successful load; the
                    // item counts as handled either way.
                    bind.webView.loadUrl("javascript:canGoNextAndroid()")
                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // JavaScript interaction
    @JavascriptInterface
    fun loadSign(params: String) {
        if (!mCreatePdf) {
            mCreatePdf = true
            runOnUiThread { startPdfCreation(params) }
        }
    }

    private fun startPdfCreation(params: String) {
        if (!NetworkTools.isNetworkAvailable(this)) {
            mCreatePdf = false
            GenHelpers.showToast(this, getString(R.string.missing_internet_connection))
            return
        }

        // Modal and not cancelable; both the success and failure branches dismiss it on the UI
        // thread.
        val progressDialog = ProgressDialog.show(this, null, getString(R.string.wait_text), true, false)

        // Network and file work run off the UI thread; every UI change goes back through
        // runOnUiThread.
        Thread {
            try {
                var uEstimate = HistoryX.getEstimate(this, mEstId) ?: throw Exception("Estimate not found: $mEstId")
                if (!MediaFile.checkFolder(this, uEstimate)) {
                    throw  Exception(getString(R.string.cannot_create_pdf))
                }

                // Deletes previous pdf if any
                val prevPdf = uEstimate.mediaFiles.firstOrNull{ e -> e.filePath.contains(PDF_FILE_NAME)}
                if (prevPdf != null) {
                    // Only the first media file whose path contains the PDF name is deleted and
                    // removed from the list.
                    File(prevPdf.filePath).delete()
                    uEstimate.mediaFiles.remove(prevPdf)
                }

                // Creates pdf and checks if it creation was successful
                val filePath = createPdf(uEstimate, params).absolutePath ?: ""
                val newPdf = MediaFile(filePath, MediaType.SCAN)
                if (!newPdf.exists(this, uEstimate)) {
                    throw Exception(getString(R.string.cannot_create_pdf))
                }

                // Inserted at index 0 so the new agreement is the first media file when the
                // estimate is saved.
                uEstimate.mediaFiles.add(0, newPdf)
                HistoryX.saveEstimate(this, uEstimate, EstHistoryType.UNSENT)

                runOnUiThread{
                    progressDialog.dismiss()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } catch (e: Exception) {
                // Resetting mCreatePdf lets the page trigger loadSign again after the error
                // dialog.
                runOnUiThread{
                    progressDialog.dismiss()
                    mCreatePdf = false
                    ExceptionHandler.sendException(this, e)
                    showErrorDialog()
                }
            }
        }.start()
    }

    /**
     * Blocking; it must run on the worker thread and throws on any non-200 reply, which
     * startPdfCreation turns into the error dialog.
     */
    private fun createPdf(uEstimate: UEstimate, params: String): File {
        val estPath = FileHelpers.getEstimatePath(this, uEstimate)
        val pdf = File(estPath, PDF_FILE_NAME)

        val cache = File(cacheDir, "sign.png")
        PhotoUtils.saveBitmapAsPng(cache.absolutePath, mDrawingView.getDrawingBitmap(), 95)

        // Prepare parts to send
        val accountCode = SettingTool.getSetting(this, "AccountCode")
        val client = NetworkTools.newOkHttpClient(60)
        // The !! throws when the AccountCode setting is missing; the exception is caught by
        // startPdfCreation's handler.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("accountCode", accountCode!!)
            .addFormDataPart("params", params)
            .addFormDataPart("file", "timestamp.png",
                RequestBody.create(MultipartBody.FORM, cache))
            .build()
        val request = Request.Builder()
            .url("${SignServiceUrl}pdf-sign-create")
            .post(body)
            .build()

        val response = client.newCall(request).execute()
        // The temporary signature PNG is removed once a response arrives, whatever its status.
        cache.delete()

        // Only status 200 counts as success; other 2xx codes take the error branch.
        if (response.code == 200 && response.body != null) {
            val bytes = response.body!!.bytes()

            // FileOutputStream overwrites any existing file at this path, and use closes the
            // stream even if write throws.
            val bos = BufferedOutputStream(FileOutputStream(pdf))
            bos.use {
                it.write(bytes)
                it.flush()
            }

            return  pdf
        } else {
            response.close()
            throw Exception("Bad response. $response")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves the same as Back.
        onBackPressed()
        return true
    }

    private fun showErrorDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setTitle(getString(R.string.exception_title))
        alertDialogBuilder.setMessage(getString(R.string.signature_error_dialog))
        // Finishes without setting RESULT_OK, so the caller gets the default canceled result.
        alertDialogBuilder.setPositiveButton(getString(R.string.send_btn)) { _, _ ->
            finish()
        }
        // Clears the drawing so the user can sign again; mCreatePdf was already reset before this
        // dialog was shown.
        alertDialogBuilder.setNegativeButton(getString(R.string.try_again_btn)) { _, _ ->
            mDrawingView.cleanBitmap()
        }
        alertDialogBuilder.show()
    }
}
