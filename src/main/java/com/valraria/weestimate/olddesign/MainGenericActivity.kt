/*
 * Serves as the home screen in custom mode and hands off to MainRepairActivity when that mode is
 * off. onCreate checks the mode first, then wires the buttons, handles one-time settings flags,
 * starts a news ticker and starts the background workers. The ticker loads the news list and its
 * saved position once. Each time the marquee animation finishes, the position moves to the next
 * item and is saved. Tapping the marquee opens the URL at the current position. onResume
 * relaunches the app when the "RestartApp" flag is set.
 */
package com.valraria.weestimate.olddesign

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.SettingsActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.helpers.NewsDb
import com.valraria.weestimate.main.history.HistoryClean
import com.valraria.weestimate.main.ui.MarqueeView
import com.valraria.weestimate.main.workers.WorkersStarter
import com.valraria.weestimate.olddesign.databinding.MainGenericBinding

class MainGenericActivity : AppCompatActivity() {
    private lateinit var bind: MainGenericBinding
    private var isPhone: Boolean = true
    private lateinit var runningLine: MarqueeView
    private lateinit var newsList: List<NewsDb.News>
    private lateinit var newsParam: NewsDb.NewsParam

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // before any, check custom mode
        val context = this
        // This is checked before any layout is inflated; finish removes this screen so back does
        // not return to it.
        val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        if (!isCustomMode) {
            startActivity(Intent(context, MainRepairActivity::class.java))
            finish()
            return
        }
        val type: String = resources.getString(R.string.screen_type)
        // isPhone is true only when the screen_type resource equals "phone".
        isPhone = type == "phone"
        bind = MainGenericBinding.inflate(layoutInflater)
        setContentView(bind.root)
        supportActionBar?.hide()
        clickHandlers()
        helperMethods()
        createRunningLine()
        WorkersStarter.startAllWorkers(context)
    }

    private fun helperMethods() {
        val context = this
        // propagate firs run flag to other app-settings
        Helpers.propagateFirstRun(context)
        // user changed app mode? so refresh server data
        val chg = SettingTool.getBoolSetting(context, "ChangeAppMode", false) // default value false
        // The flag is cleared after the refresh, so one mode change triggers one refresh.
        if (chg) {
            ServerData.updateServerDataWithProgress(context)
            // clear change app mode flag
            SettingTool.setBoolSetting(context, "ChangeAppMode", false)
        }
        // hide login button if auto login is off
        val enableAutoLogin = SettingTool.getBoolSetting(context, "AutoLogin", false)
        // The login button is hidden when AutoLogin is off or was never set, because the default
        // is false.
        if (!enableAutoLogin) {
            bind.btnLogin.visibility = View.GONE
        }
        // cleaning launcher every time home runs
        HistoryClean.clearEstimatesLauncher(context)
    }

    override fun onResume() {
        val context = this
        // see if home screen need to be restart
        val restartApp = SettingTool.getBoolSetting(context, "RestartApp", false)
        if (restartApp) {
            // The flag is cleared before the relaunch, so the next resume does not restart the app
            // again.
            SettingTool.setBoolSetting(context, "RestartApp", false)
            // restart the app
            val intent = packageManager.getLaunchIntentForPackage(this.packageName)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            this.startActivity(intent)
        }
        super.onResume()
    }

    private fun clickHandlers() {
        bind.btnNew.setOnClickListener {
            startActivity(Intent(this, NewEstimateActivity::class.java))
        }
        bind.btnRepair.setOnClickListener {
            startActivity(Intent(this, CustomPhotosActivity::class.java))
        }
        bind.btnScan.setOnClickListener {
            val intent = Intent(this, CustomPhotosActivity::class.java)
            intent.putExtra("is_scan", true)
            startActivity(intent)
        }
        bind.btnHistory.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        bind.btnUnsent.setOnClickListener {
            intent = Intent(this, HistoryActivity::class.java)
            intent.putExtra("is_unsent", true)
            startActivity(intent)
        }
        bind.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        bind.marqueeTextView.setOnClickListener {
            // newsParam is lateinit and is set only after newsList in createRunningLine, so this
            // check guards both fields if that method threw early.
            if (::newsParam.isInitialized && newsList.isNotEmpty()) {
                // cur_pos is used as-is; createRunningLine and changeNewsTickerText keep it inside
                // the list bounds.
                val uri: Uri = Uri.parse(newsList[newsParam.cur_pos].url)
                openInBrowser(uri)
            }
        }
        bind.btnLogin.setOnClickListener {
            val uri: Uri? = Helpers.createLoginUrl(this)
            if (uri != null) {
                openInBrowser(uri)
            }
        }
    }

    private fun openInBrowser(uri: Uri) {
        // The catch covers failures to start the view intent, for example when no app handles the
        // URI; it shows an alert and reports the error.
        try {
            val web = Intent(Intent.ACTION_VIEW, uri)
            startActivity(web)
        } catch (ex: Exception) {
            val context = this
            GenHelpers.showAlert(context, getString(com.valraria.weestimate.main.R.string.can_not_open_activity))
            ExceptionHandler.sendException(context, ex)
        }
    }

    private fun createRunningLine() {
        // Any exception here is only reported, so the ticker may stay unset; the click handler and
        // changeNewsTickerText tolerate that.
        try {
            newsList = ServerData.getNews(this)
            newsParam = ServerData.getNewsParam(this)
            runningLine = findViewById(R.id.marqueeView)
            // Configurations.
            runningLine.setPauseBetweenAnimations(50)
            runningLine.setSpeed(13f)
            runningLine.setRepeatNumber(1)
            runningLine.setDirection(MarqueeView.Direction.Left)
            // The callback runs after the marquee's animation finishes, with setRepeatNumber(1),
            // so each news item gets one pass before the next is shown.
            runningLine.setAnimationFinishedEvent {
                // change news here
                changeNewsTickerText()
            }
            if (newsList.isNotEmpty()) {
                // A saved position can fall outside a shorter list; for example, cur_pos 4 with 3
                // items falls back to the first item, and 0 is saved.
                var sl: NewsDb.News? = newsList.getOrNull(newsParam.cur_pos)
                if (sl == null) {
                    // pos is invalid !?!
                    sl = newsList.getOrNull(0)
                    newsParam.cur_pos = 0
                    ServerData.saveNewsParam(this, newsParam)
                }
                val myString = sl?.run_line ?: ""
                runningLine.setText(myString)
            }
        }
        catch(ex: Exception) {
            ExceptionHandler.sendException(this, ex)
        }
    }

    private fun changeNewsTickerText() {
        try {
            if (newsList.isNotEmpty()) {
                // increment cur_pos
                newsParam.cur_pos = (newsParam.cur_pos + 1) % newsList.size
                val sl = newsList.getOrNull(newsParam.cur_pos)
                val myString = sl?.run_line ?: ""
                runningLine.setText(myString)
                ServerData.saveNewsParam(this, newsParam)
            }
        }
        catch(ex: Exception) {
            ExceptionHandler.sendException(this, ex)
        }
    }
}
