/*
 * Home screen for the repair design. Unless the IsCustomMode setting sends the user to the generic
 * home screen, it inflates the layout, wires the buttons that open the other screens, runs the
 * first-run and history-cleanup helpers, builds the news ticker and starts the background workers.
 * The ticker shares two fields: newsList, and newsParam, whose cur_pos indexes that list; both are
 * loaded from ServerData. Each finished marquee animation advances cur_pos, shows the next item
 * and saves the position, and tapping the ticker opens the current item's url. On resume, a
 * RestartApp flag triggers a single relaunch of the app's launch activity.
 */
package com.valraria.weestimate.olddesign

import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
import com.valraria.weestimate.olddesign.databinding.MainRepairScreenBinding

class MainRepairActivity : AppCompatActivity() {

    private lateinit var bind: MainRepairScreenBinding
    private var isPhone = true
    private lateinit var runningLine: MarqueeView
    /**
     * Ticker position store: cur_pos always indexes newsList and is written back through
     * ServerData after every change.
     */
    private lateinit var newsParam: NewsDb.NewsParam
    private lateinit var newsList: List<NewsDb.News>

    /**
     * Lifecycle methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In custom mode the generic home screen is started instead of this one.
        if (SettingTool.getBoolSetting(this, "IsCustomMode", false)) {
            startActivity(Intent(this, MainGenericActivity::class.java))
            finish()
            // Returning here keeps the redirected instance from inflating the layout, wiring
            // handlers or starting workers.
            return
        }

        val screenType = resources.getString(R.string.screen_type)
        isPhone = screenType == "phone"

        bind = MainRepairScreenBinding.inflate(layoutInflater)
        setContentView(bind.root)

        supportActionBar?.hide()

        clickHandlers()
        helperMethods()
        createRunningLine()

        WorkersStarter.startAllWorkers(this)
    }

    private fun helperMethods() {
        Helpers.propagateFirstRun(this)
        HistoryClean.clearEstimatesLauncher(this)
    }

    override fun onResume() {
        if(SettingTool.getBoolSetting(this ,"RestartApp",false)){
            // The flag is cleared before relaunching, so each time the flag is set causes only one
            // restart.
            SettingTool.setBoolSetting(this,"RestartApp",false)
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        super.onResume()
    }

    /**
     * Handlers and Helpers
     */
    private fun clickHandlers() {
        bind.btnNew.setOnClickListener{ startActivity(Intent(this, NewEstimateActivity::class.java )) }

        bind.btnRepair.setOnClickListener{ startActivity(Intent(this, RepairPhotosActivity::class.java )) }

        bind.btnScan.setOnClickListener{
            val intent = Intent(this, RepairPhotosActivity::class.java)
            intent.putExtra("is_scan",true)
            startActivity(intent)
        }

        bind.btnHistory.setOnClickListener{ startActivity( Intent(this, HistoryActivity::class.java) ) }

        bind.btnUnsent.setOnClickListener{
            intent = Intent(this, HistoryActivity::class.java)
            intent.putExtra("is_unsent",true)
            startActivity( intent)
        }

        bind.btnSettings.setOnClickListener { startActivity( Intent(this, SettingsActivity::class.java) ) }

        bind.marqueeTextView.setOnClickListener {
            // newsList is assigned before newsParam in createRunningLine, so an initialized
            // newsParam implies newsList is set. The check covers the case where loading threw
            // before both were ready.
            if(::newsParam.isInitialized && newsList.isNotEmpty()) {
                val uri = Uri.parse(newsList[newsParam.cur_pos].url)
                openInBrowser(uri)
            }
        }
    }

    private fun openInBrowser(uri: Uri) {
        // If no app can view the uri, the failure is shown as an alert and reported instead of
        // crashing the screen.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }catch(ex: Exception){
            GenHelpers.showAlert(this, getString(com.valraria.weestimate.main.R.string.can_not_open_activity))
            ExceptionHandler.sendException(this,ex)
        }
    }

    /**
     * Marquee Emulation part
     */
    private fun createRunningLine() {
        // Any failure while loading or configuring is only reported. The ticker is then left
        // without text, and newsParam may stay uninitialized, which the click guard allows for.
        try{
            newsList = ServerData.getNews(this)
            newsParam = ServerData.getNewsParam(this)

            runningLine = this.findViewById(R.id.marqueeView)
            runningLine.setPauseBetweenAnimations(50)
            runningLine.setSpeed(13.0f)
            runningLine.setRepeatNumber(1)
            runningLine.setDirection(MarqueeView.Direction.Left)
            // Chains the ticker: whenever an animation finishes, the next news item is shown.
            runningLine.setAnimationFinishedEvent { changeNewsTickerText() }

            if(newsList.isNotEmpty()){
                // getOrNull tolerates a saved position past the end of a list that has shrunk. For
                // example, with cur_pos 4 and 3 items it returns null, which triggers the reset
                // below.
                var cur_news = newsList.getOrNull( newsParam.cur_pos)

                if(cur_news==null){
                    //stored position is out of range, use first element
                    cur_news = newsList.getOrNull(0)
                    newsParam.cur_pos = 0
                    ServerData.saveNewsParam(this,newsParam)
                }
                runningLine.setText(cur_news?.run_line?:"")
            }
        }catch (ex: Exception){
            ExceptionHandler.sendException(this,ex)
        }
    }

    private fun changeNewsTickerText() {
        try {
            if(newsList.isNotEmpty()) {
                // Wraps around the list. For example, with 3 items and cur_pos 2 the next position
                // is (2+1)%3 = 0.
                newsParam.cur_pos =
                    (newsParam.cur_pos + 1) % newsList.size  //change news every Time
                val cur_news = newsList.getOrNull(newsParam.cur_pos)
                runningLine.setText(cur_news?.run_line ?: "")
                // Saving after every step lets the next createRunningLine call resume at the same
                // item.
                ServerData.saveNewsParam(this, newsParam)
            }
        }catch (ex: Exception){
            ExceptionHandler.sendException(this,ex)
        }
    }
}
