/*
 * Shows a confirmation after an estimate has been uploaded. The estimate's id arrives in the
 * "EstId" extra, the estimate is loaded from history, and its "SENT" text form is shown on the
 * detail button. The Home button and every failure path go through runMainActivity, which opens
 * whichever home screen the IsCustomMode setting selects. A failure also shows a toast and reports
 * the exception.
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
import com.valraria.weestimate.olddesign.databinding.SuccessviewBinding

class SuccessViewActivity : AppCompatActivity() {

    private lateinit var bind: SuccessviewBinding
    private lateinit var curEst: UEstimate

    // Back navigation is disabled on this screen
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bind = SuccessviewBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // -1 is the value used when the extra is absent, which is handled as a missing estimate.
        val estId = intent.getLongExtra("EstId",-1L)

        if(estId != -1L){
            try {
                // A null lookup is turned into an exception, so "not found" and lookup errors
                // share one failure path.
                curEst = HistoryX.getEstimate(this, estId) ?: throw Exception("Estimate not found: $estId")
            }catch (ex: Exception){
                finishWithException(ex)
                return
            }

            val description = "For your ease a copy of the Uploaded Request has been added to your HISTORY."
            bind.lbDetail.text = description

            // A formatting failure is reported only as a warning, and fallback text is shown so
            // the confirmation screen still works.
            val estStr = try {
                HistoryHelpers.estToStr(this,curEst,"SENT")
            }catch (ex: Exception){
                ExceptionHandler.sendException(this, ex, LogLevel.Warning)
                "Error in estimate to string process"
            }

            bind.btnDetail.text = estStr

            bind.btnHome.setOnClickListener { runMainActivity() }
            supportActionBar?.hide()
        }else{
            finishWithException(Exception("SuccessView: batch not found!"))
        }
    }

    private fun finishWithException(ex: Exception) {
        GenHelpers.showToast(this, ex.message?:"Internal error" )
        ExceptionHandler.sendException(this, ex)
        runMainActivity()
    }

    private fun runMainActivity() {
        // Uses the same IsCustomMode check as MainRepairActivity, so the user lands on the same
        // home screen as at startup.
        val intentInst =
            if(SettingTool.getBoolSetting(this,"IsCustomMode",false))
                Intent(this, MainGenericActivity::class.java)
            else
                Intent(this, MainRepairActivity::class.java)

        // CLEAR_TOP brings an existing home instance forward and removes the activities above it
        // in the task, this one included.
        intentInst.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intentInst)
    }

}
