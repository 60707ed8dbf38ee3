/*
 * Confirmation screen shown after an estimate is uploaded. It loads the estimate whose id arrives
 * in the EstId extra, shows a text summary of it on the detail button and offers a Home button
 * back to MainOldActivity. A missing id or estimate shows a toast, logs the error and returns to
 * the main screen.
 */
package com.valraria.weestimate.olddesign

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.UEstimate

class SuccessView : Activity() {

    private lateinit var curEst: UEstimate

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getString(R.string.screen_type) == "phone") {
            setContentView(R.layout.successview)
        } else {
            setContentView(R.layout.successview_tablet)
        }

        // -1 is the default when the EstId extra is absent and is treated as no estimate.
        val estId = intent.getLongExtra("EstId", -1)

        if (estId != -1L) {
            try {
                // A null lookup is turned into an exception so it takes the same path as a failed
                // lookup.
                curEst = HistoryX.getEstimate(this, estId)
                    ?: throw Exception("Estimate not found: " + estId)
            }
            catch(ex : Exception) {
                finishWithException(ex)
                // Returning is required because curEst is unset and the code below would read it.
                return
            }
            val label = findViewById<View>(R.id.lbDetail) as TextView
            label.text = "For your ease a copy of the Uploaded Request has been added to your HISTORY."

            // This fallback text stays on the button if estToStr fails. That failure is only
            // logged as a warning and the screen is still shown.
            var textInfo = "Error in estimate to string process"
            try {
                textInfo = HistoryHelpers.estToStr(this, curEst, "SENT")
            }
            catch(ex : Exception) {
                ExceptionHandler.processException(this, ex, LogLevel.Warning)
            }
            val button = findViewById<View>(R.id.btnDetail) as Button
            button.text = textInfo

            val btnHome = findViewById<View>(R.id.btnHome) as Button
            btnHome.setOnClickListener { runMainActivity() }
        }
        else {
            finishWithException(Exception("SuccessView: null estimate!"))
        }
    }

    private fun finishWithException(ex : Exception) {
        // The toast falls back to the internal_error string when the exception carries no message.
        GenHelpers.showToast(this, ex.message ?: getString(R.string.internal_error))
        ExceptionHandler.processException(this, ex)
        runMainActivity()
    }

    private fun runMainActivity() {
        val mainActivity = Intent(this@SuccessView, MainOldActivity::class.java)
        // With CLEAR_TOP, if MainOldActivity is already in the task, every activity above it, this
        // one included, is closed.
        mainActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(mainActivity)
    }

    /**
     * super is not called, so Back does nothing and Home is the only way out of this screen.
     */
    override fun onBackPressed() {
        // do nothing
    }
}
