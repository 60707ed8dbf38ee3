/*
 * Shows an estimate whose upload did not complete, together with the error message passed in by
 * the caller. onCreate reads the "EstId" extra, loads the estimate through HistoryX and fills the
 * screen from it. If the id is missing or the load fails, it shows a toast, reports the exception
 * and opens the home screen. The back key is ignored, so the user leaves through the unsent-list
 * or home buttons. The home screen is MainGenericActivity or MainRepairActivity, depending on the
 * "IsCustomMode" setting.
 */
package com.valraria.weestimate.olddesign

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.olddesign.databinding.IncompleteviewBinding

class InCompleteView : AppCompatActivity() {
    private  lateinit var  bind: IncompleteviewBinding
    private  lateinit var  curEst: UEstimate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bind = IncompleteviewBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // get current estimate id
        val estId: Long = intent.getLongExtra("EstId", -1)
        // -1 is the default when the extra is absent, so it marks a missing id; returning here
        // keeps the later code from reading curEst, which is lateinit and was never set.
        if(estId == -1L) {
            finishWithException(Exception("InCompleteView: null estimate!"))
            return
        }

        try {
            //read estimate from disk
            val est = HistoryX.getEstimate(this, estId)
            // A null lookup is turned into an exception, so a missing estimate and a failed read
            // leave through the same catch.
            if(est == null) {
                throw Exception("Estimate not found: $estId")
            }
            curEst = est
        }
        catch (ex: Exception) {
            finishWithException(ex)
            return
        }

        // display upload error message if there is one.
        val extras: Bundle? = intent.extras
        if (extras != null) {
            // If the key is missing, the result is an empty string, which leaves the error text
            // blank.
            var value: String =
                extras.getString("error_message", "") // retrieve the data using keyName
            // Messages longer than 160 characters are cut to 150 and "...." is added; a
            // 200-character message shows as 154 characters, while one of 151 to 160 stays whole.
            if (value.length > 160) {
                val st = value.substring(0, 150) //cut
                value = "$st...." //append
            }
            bind.textViewError.text = value
        }

        // display estimate i.e. button name and property
        val estName: String = try {
            // A failure here is only reported as a warning and a fixed label is shown, because the
            // estimate itself has already loaded.
            HistoryHelpers.estToStr(this, curEst, "UNSENT")
        }
        catch (ex: Exception) {
            // cant display estimate string
            // something wrong with estimate's data !!
            ExceptionHandler.sendException(this, ex, LogLevel.Warning)
            "Error in estimate to string process"
        }
        bind.btnEstimateDetail.text =  estName

        supportActionBar?.hide()
        clickHandlers()
    }

    /**
     * Uses "Internal Error" when the exception has no message. It does not call finish; it only
     * starts the home screen.
     */
    private fun finishWithException(ex: Exception) {
        val context = this
        GenHelpers.showToast(context,ex.message?: "Internal Error")
        ExceptionHandler.sendException(context, ex)
        // run home screen
        runMainActivity()
    }

    /**
     * Leaving the body empty without calling super makes the back press do nothing.
     */
    override fun onBackPressed() {
        // dont pop-up back key
    }

    private  fun runMainActivity() {
        val context = this
        var goHome = Intent(context, MainRepairActivity::class.java)
        val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        if(isCustomMode)
            goHome = Intent(context, MainGenericActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the chosen
        // home screen in the task.
        goHome.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(goHome)
    }

    private fun clickHandlers() {
        bind.btnUnsent.setOnClickListener {
            // show unsent estimate list
            val intent = Intent(this, HistoryActivity::class.java)
            intent.putExtra("is_unsent", true)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        bind.btnHome.setOnClickListener {
            // run home screen
            runMainActivity()
        }
    }
}
