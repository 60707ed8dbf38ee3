/*
 * Runs one-time tutorial steps tracked by string flags stored through SettingTool. The main-screen
 * flow has two stages. The first call with no stored flag shows a tooltip and stores "0". The next
 * call stores "1" and opens the drawer after a delay, and calls after that do nothing. The
 * estimate-screen flow stores "1" on its first call and shows its tooltip once. Exceptions go to
 * ExceptionHandler and do not reach the caller.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool

class TutorialMetods {
    companion object {
        fun mainActivityTutorial(context: Context, selectedView: View, drawerLayout: DrawerLayout){
            try {
                // The flag is written before the tooltip is shown, so if showing throws, this
                // stage still counts as done and will not repeat.
                if (SettingTool.getSetting(context, "HelpMainActivity1_v1").isEmpty()) {
                    SettingTool.setSetting(context, "HelpMainActivity1_v1", "0")
                    val helpText = context.getString(R.string.main_tutorial_tooltip)
                    TooltipManager.tutorialTooltip(
                        context,
                        helpText,
                        Gravity.START,
                        selectedView
                    )
                }

                else if (SettingTool.getSetting(context, "HelpMainActivity1_v1") == "0") {
                    SettingTool.setSetting(context, "HelpMainActivity1_v1", "1")
                    // A Handler made with no Looper binds to the calling thread's looper, so this
                    // must run on a thread that has one, such as the main thread. The 500 ms delay
                    // opens the drawer after the current work has run.
                    val handler = Handler()
                    handler.postDelayed({
                        drawerLayout.openDrawer(Gravity.START)
                    }, 500)
                }
            } catch (e: Exception){
                ExceptionHandler.sendException(context, e)
            }
        }

        fun estStartTutorial(context: Context, selectedView: View){
            try {
                if (SettingTool.getSetting(context, "HelpEstimateActivity1_v1").isEmpty()) {
                    SettingTool.setSetting(context, "HelpEstimateActivity1_v1", "1")
                    val helpText = context.getString(R.string.est_tutorial_tooltip)
                    TooltipManager.tutorialTooltip(context, helpText, Gravity.TOP, selectedView)
                }
            } catch (e: Exception){
                ExceptionHandler.sendException(context, e)
            }
        }
    }
}
