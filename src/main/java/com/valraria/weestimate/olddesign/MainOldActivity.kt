/*
 * Main menu screen that picks a phone or tablet layout, and a standard or custom-mode variant,
 * then wires its buttons to the other screens. onCreate sets the layout before clickHandlers,
 * helperMethods and createRunningLine look up views, so that order must hold. A news ticker shows
 * one item from the news list loaded through ServerData. Each finished marquee pass advances the
 * stored position, and tapping the ticker opens the current item's URL. onResume relaunches the
 * app when the RestartApp flag is set.
 */
package com.valraria.weestimate.olddesign

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.valraria.weestimate.main.SettingsActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.helpers.NewsDb
import com.valraria.weestimate.main.history.HistoryClean
import com.valraria.weestimate.main.history.Migration
import com.valraria.weestimate.main.ui.MarqueeView
import com.valraria.weestimate.main.workers.WorkersStarter

class MainOldActivity : Activity() {
    private lateinit var runningLine: MarqueeView
    private lateinit var newsList: List<NewsDb.News>
    private lateinit var newsParam: NewsDb.NewsParam
    private var isPhone = true
    /**
     * Read once in onCreate, so a change to the IsCustomMode setting takes effect only when this
     * activity is created again.
     */
    private var isCustomMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val  cnt = this
        isCustomMode = SettingTool.getBoolSetting(cnt, "IsCustomMode", false)


        // Any screen_type value other than "phone" falls through to the tablet layouts.
        isPhone = resources.getString(R.string.screen_type) == "phone"
        if (isPhone) {
            val layId = if (!isCustomMode) R.layout.activity_main_old else R.layout.main_generic
            setContentView(layId)
        }
        else {
            val layId = if (!isCustomMode) R.layout.activity_main_tablet else R.layout.main_generic_tablet
            setContentView(layId)
        }

        // These must follow setContentView because each of them calls findViewById. clickHandlers
        // also depends on isCustomMode, which is set above.
        clickHandlers()
        helperMethods()
        createRunningLine()
        WorkersStarter.startAllWorkers(cnt)
    }

    private fun helperMethods() {
        val cnt = this

        Helpers.propagateFirstRun(cnt)

        Migration.migrate(cnt)

        // ChangeAppMode is a one-shot flag: in custom mode the server data is refreshed once and
        // the flag is cleared, so later launches skip the refresh.
        if (SettingTool.getBoolSetting(cnt, "ChangeAppMode", false)
            && isCustomMode) {
            ServerData.updateServerDataWithProgress(cnt)
            SettingTool.setBoolSetting(cnt, "ChangeAppMode", false)
        }

        // In custom mode the login button is hidden unless AutoLogin is on; in standard mode this
        // block does nothing.
        if(!SettingTool.getBoolSetting(
                cnt,
                "AutoLogin",
                false
            )
            && isCustomMode
        ) {
            val btnLogin = findViewById<View>(R.id.btnLogin) as Button
            btnLogin.visibility = View.GONE
        }

        HistoryClean.clearEstimatesLauncher(cnt)
    }

    override fun onResume() {
        val cnt = this
        // The flag is cleared before relaunching, so the new instance's onResume does not trigger
        // another restart.
        if (SettingTool.getBoolSetting(cnt, "RestartApp", false)) {
            SettingTool.setBoolSetting(cnt, "RestartApp", false)
            val intent = cnt.packageManager.getLaunchIntentForPackage(cnt.packageName)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        super.onResume()
    }

    private fun clickHandlers()
    {
        val button = findViewById<View>(R.id.btnNew) as Button

        button.setOnClickListener { startActivity(Intent(this@MainOldActivity, NewEstimate::class.java)) }

        findViewById<Button>(R.id.btnRepair).setOnClickListener {
            // Repair and Scan open the same screen; Scan differs only by the is_scan extra.
            val targetClass = if (isCustomMode) CustomPhotos::class.java else RepairPhotos::class.java
            startActivity(Intent(this@MainOldActivity, targetClass))
        }

        findViewById<Button>(R.id.btnScan).setOnClickListener {
            val targetClass = if (isCustomMode) CustomPhotos::class.java else RepairPhotos::class.java
            val intent = Intent(this@MainOldActivity, targetClass)
            intent.putExtra("is_scan", true)
            startActivity(intent)
        }

        findViewById<Button>(R.id.btnHistory).setOnClickListener {
            startActivity(Intent(this@MainOldActivity, History::class.java))
        }
        findViewById<Button>(R.id.btnUnsent).setOnClickListener {
            intent = Intent(this@MainOldActivity, History::class.java)
            intent.putExtra("is_unsent", true)
            startActivity(intent)
        }
        findViewById<Button>(R.id.btnSettings).setOnClickListener {
            startActivity(Intent(this@MainOldActivity, SettingsActivity::class.java))
        }

        val mTv = findViewById<TextView>(R.id.marqueeTextView)
        val cnt = this
        mTv.setOnClickListener {
            // newsList and newsParam are assigned in createRunningLine, which can fail before
            // setting them. In that case, or with an empty list, a tap does nothing.
            if (::newsList.isInitialized && ::newsParam.isInitialized && !newsList.isEmpty()) {
                val curNews = newsList[newsParam.cur_pos]
                val uri : Uri = Uri.parse(curNews.url)
                openInBrowser(uri)
            }
        }
        // The login handler is attached only in custom mode.
        if (isCustomMode) {
            findViewById<Button>(R.id.btnLogin).setOnClickListener {
                val uri = Helpers.createLoginUrl(cnt)
                if (uri != null) {
                    openInBrowser(uri)
                }
            }
        }
    }

    /**
     * Starting ACTION_VIEW throws when no installed app can handle the URI. The catch shows an
     * alert and logs the error instead of letting the activity crash.
     */
    private fun openInBrowser(uri : Uri) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(browserIntent)
        }
        catch (ex : Exception) {
            GenHelpers.showAlert(this, getString(com.valraria.weestimate.main.R.string.can_not_open_activity))
            ExceptionHandler.processException(this, ex)
        }
    }

    private fun createRunningLine() {
        try {
            newsList = ServerData.getNews(this)
            newsParam = ServerData.getNewsParam(this)
            runningLine = findViewById(R.id.marqueeView)
            runningLine.setPauseBetweenAnimations(50)
            runningLine.setSpeed(13F)
            // Each item scrolls once; the finished event then swaps in the next item, so the
            // ticker rotates through the list.
            runningLine.setRepeatNumber(1)
            runningLine.direction = MarqueeView.Direction.Left
            runningLine.animationFinishedEvent = {
                changeNewsTickerText()
            }

            if (!newsList.isEmpty()) {
                // The saved position can point past the end if the list got shorter since it was
                // stored. In that case the ticker falls back to the first item and saves position
                // 0.
                var curNews = newsList.getOrNull(newsParam.cur_pos)
                if (curNews == null) {
                    // Should not really happen
                    curNews = newsList.getOrNull(0)
                    newsParam.cur_pos = 0
                    ServerData.saveNewsParam(this, newsParam)
                }
                runningLine.text = curNews?.run_line.orEmpty()
            }
        } catch (ex: Exception) {
            // If loading fails, the ticker stays blank and no finished handler is set, so
            // changeNewsTickerText is never reached.
            ExceptionHandler.processException(this, ex)
        }
    }

    private fun changeNewsTickerText() {

        try {
            if (!newsList.isEmpty()) {
                // Wraps around the list: with 3 items the position goes 1, 2, 0, 1. It is saved
                // after every step so the ticker resumes at the same item next launch.
                newsParam.cur_pos = (newsParam.cur_pos + 1) % newsList.size
                val curNews = newsList.getOrNull(newsParam.cur_pos)
                runningLine.text = curNews?.run_line.orEmpty()
                ServerData.saveNewsParam(this, newsParam)
            }
        } catch (ex: Exception) {
            ExceptionHandler.processException(this, ex)
        }
    }

}
