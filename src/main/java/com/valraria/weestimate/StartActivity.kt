/*
 * Picks the main screen to launch and relaunches it when that screen returns. onCreate calls
 * openMainActivity, which starts WebViewActivity when no account code is stored or the MainWebView
 * setting is on. Otherwise it clears CardHistorySingleton and starts one of three main activities,
 * chosen by settings. onActivityResult reopens through the same selection or finishes.
 */
package com.valraria.weestimate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.CardHistorySingleton
import com.valraria.weestimate.olddesign.MainGenericActivity
import com.valraria.weestimate.olddesign.MainRepairActivity
import com.valmeno.we_capture.WebViewActivity

class StartActivity : Activity() {

    //Request codes
    private val LOGIN_ACTIVITY                  = 1
    /**
     * Every launch from openMainActivity uses this request code.
     */
    private var MAIN_ACTIVITY                   = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.empty_activity)
        openMainActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        //Reopen on RESULT_OK from login or on result code 2, otherwise close
        if (requestCode == LOGIN_ACTIVITY && resultCode == Activity.RESULT_OK) {
            openMainActivity()
        } else if (resultCode == 2){
            openMainActivity()
        } else{
            // Any other result, including a cancel, closes this activity.
            finish()
        }
    }

    private fun openMainActivity(){
        val context: Context = this
        if(SettingTool.getAccountCode(context).isEmpty() || SettingTool.getBoolSetting(context, "MainWebView")){
            startActivityForResult(Intent(context, WebViewActivity::class.java), MAIN_ACTIVITY)
            return
        }
        //Select activity with mode
        else {
            val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)
            val intentBasic = Intent(context, MainRepairActivity::class.java)
            val intentGeneric = Intent(context, MainGenericActivity::class.java)
            // NewDesign wins over IsCustomMode: NewDesign off with IsCustomMode on gives
            // MainGenericActivity, and both off gives MainRepairActivity.
            val myIntent = if (SettingTool.getBoolSetting(context, "NewDesign")) Intent(context, com.valraria.weestimate.main.MainActivity::class.java) else if (isCustomMode) intentGeneric else intentBasic

            //Start the new activity
            CardHistorySingleton.clean()
            // Card history is cleared only on this branch, never before the web view.
            startActivityForResult(myIntent,MAIN_ACTIVITY)
        }

    }



}
