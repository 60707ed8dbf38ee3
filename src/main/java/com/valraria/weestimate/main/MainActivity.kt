/*
 * Runs the app's main screen: a navigation drawer, a list of saved history cards and a scrolling
 * news line. onCreate sets up the toolbar and drawer toggle and gets both view models. It then
 * runs migration and cleanup, builds the list and the news line, and subscribes to LiveData.
 * Drawer items, the quick-create button, card taps and news taps all ask a view model to open a
 * screen, and the resulting Intent events come back through one shared observer into runActivity.
 * onStart reloads the card list, and onResume rebuilds the drawer from saved settings, so changes
 * made on other screens show up when the user returns.
 */
package com.valraria.weestimate.main

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import androidx.core.view.GravityCompat
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.adapters.CardHistoryAdapter
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.helpers.RecyclerTouchListener
import com.valraria.weestimate.main.helpers.TutorialMetods
import com.valraria.weestimate.main.history.CardHistorySingleton
import com.valraria.weestimate.main.history.HistoryClean
import com.valraria.weestimate.main.history.Migration
import com.valraria.weestimate.main.types.Event
import com.valraria.weestimate.main.ui.MarqueeView
import com.valraria.weestimate.main.viewmodel.MainViewModel
import com.valraria.weestimate.main.viewmodel.RunningLineViewModel

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    companion object {
        /**
         * Result code that onResume passes to setResult before finishing when the RestartApp
         * setting is found; the caller receives it.
         */
        const val RESTART = 2
    }

    private lateinit var mMainViewModel: MainViewModel
    private lateinit var mRunningLineViewModel: RunningLineViewModel
    // True only while the "press back again" snackbar is showing; a second back press during that
    // time finishes the activity.
    private var mBackPressed: Boolean = false
    // Stays null until the first updateRecyclerAdapter call; later calls reuse the same adapter
    // and swap its data.
    private var mRecyclerAdapter: CardHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(app_bar_toolbar)

        val toggle = ActionBarDrawerToggle(
                this,
                acrivity_drawer_layout,
                app_bar_toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )

        acrivity_drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        mMainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        mRunningLineViewModel = ViewModelProviders.of(this).get(RunningLineViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it receive this activity's
        // lifecycle events without extra calls from here.
        lifecycle.addObserver(mMainViewModel)

        // Migration and cleanup run before initRecycler, so the first list it builds reads history
        // after those steps.
        uiDependentLogic()
        initRecycler()
        createRunningLine()
        createObservers()
    }

    override fun onStart() {
        super.onStart()
        // Closes the drawer without animation, so the screen never reappears with the drawer left
        // open.
        acrivity_drawer_layout.closeDrawer(GravityCompat.START, false)
        TutorialMetods.mainActivityTutorial(this, quick_create_btn, acrivity_drawer_layout)
        // Reloads on every start, so cards saved on other screens appear when the user comes back.
        updateRecyclerAdapter()
    }

    override fun onResume() {
        // The flag is cleared before finishing; otherwise the next launch would read it and close
        // at once.
        if (SettingTool.getBoolSetting(this, "RestartApp", false)) {
            SettingTool.setBoolSetting(this, "RestartApp", false)
            setResult(RESTART)
            finish()
        }
        super.onResume()
        initUiElements()
        running_line.startMarquee()
    }

    private fun uiDependentLogic() {
        Migration.migrate(this)
        HistoryClean.clearEstimatesLauncher(this)
    }

    private fun createObservers() {
        // One observer serves both view models, and it starts an activity only when
        // getContentIfNotHandled returns a non-null Intent.
        val observer = Observer<Event<Intent>> {
            if (it != null) {
                val intent = it.getContentIfNotHandled()
                if (intent != null) {
                    runActivity(intent)
                }
            }
        }

        mMainViewModel.getStartActivityLiveData().observe(this, observer)
        mRunningLineViewModel.getStartActivityLiveData().observe(this, observer)

        mRunningLineViewModel.getNewsLiveData().observe(this, Observer { news ->
            if (news != null) {
                // An empty news value is ignored, so the marquee keeps its current text.
                if (news.isNotEmpty()) {
                    running_line.setText(news)
                }
            }
        })
    }

    private fun initUiElements() {
        val isCustomMode = SettingTool.getBoolSetting(this, "IsCustomMode", false)
        // inflateMenu adds to the existing items, so without clear() each resume would duplicate
        // the drawer entries.
        acrivity_nav_view.menu.clear()
        acrivity_nav_view.inflateMenu(if (isCustomMode) R.menu.activity_custom_menu else R.menu.activity_main_menu)
        acrivity_nav_view.setNavigationItemSelectedListener(this)

        // The login entry is hidden unless AutoLogin is set; the ?. skips this when the inflated
        // menu has no nav_login item.
        if (!SettingTool.getBoolSetting(this, "AutoLogin", false)) {
            val loginMenuItem = acrivity_nav_view.menu.findItem(R.id.nav_login)
            loginMenuItem?.isVisible = false
        }

        // The listener is replaced on each resume and captures the isCustomMode value read at that
        // resume: normal mode opens NEW_ESTIMATE, custom mode opens CUSTOM_PHOTO.
        quick_create_btn.setOnClickListener {
            val activityType = if (!isCustomMode) MainViewModel.ActivityType.NEW_ESTIMATE else MainViewModel.ActivityType.CUSTOM_PHOTO
            mMainViewModel.openActivity(activityType)
        }

        //initialize dynamic menu user name and email
        val headerView = acrivity_nav_view.getHeaderView(0)
        val userName = SettingTool.getSetting(this, "CreatedBy")
        val email = SettingTool.getSetting(this, "Email")

        val userNameView = headerView.findViewById<TextView>(R.id.menu_user_name)
        // When the stored value is empty the header shows placeholder text instead.
        userNameView?.text = userName.ifEmpty { "User Name" }

        val emailView = headerView.findViewById<TextView>(R.id.menu_email)
        emailView?.text = email.ifEmpty { "email@mail.com" }
    }

    private fun initRecycler() {
        updateRecyclerAdapter()
        recycler_view.adapter = mRecyclerAdapter
        recycler_view.setHasFixedSize(true)
        // A span count of 1 gives a single column of cards.
        recycler_view.layoutManager = GridLayoutManager(this, 1)
        recycler_view.itemAnimator = DefaultItemAnimator()

        // Converts 40 dp to pixels, so the spacing between cards looks the same across screen
        // densities.
        val spacingInPixels = Helpers.dpToPixel(this, 40)
        recycler_view.addItemDecoration(CardHistoryAdapter.SpacesItemDecoration(spacingInPixels))

        recycler_view.addOnItemTouchListener(RecyclerTouchListener(applicationContext, recycler_view, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // getOrNull ignores a tap whose position falls outside the current list, for
                // example after the data shrank.
                mRecyclerAdapter?.cardInfo?.getOrNull(position)?.let {
                    mMainViewModel.elementClick(it)
                }
            }

            override fun onLongClick(view: View, position: Int) {

            }
        }))
    }

    // The first call creates the adapter; later calls replace its data and call
    // notifyDataSetChanged. If reading history throws, the error goes to ExceptionHandler and the
    // list and empty label keep their previous state.
    private fun updateRecyclerAdapter() {
        try {
            val data = CardHistorySingleton.get(this).cardHistory
            if (mRecyclerAdapter == null) {
                mRecyclerAdapter = CardHistoryAdapter(this, data)
            } else {
                mRecyclerAdapter?.cardInfo = data
                mRecyclerAdapter?.notifyDataSetChanged()
            }

            // The empty label is visible only when there are no history cards.
            if (data.isEmpty()) {
                empty_label.visibility = View.VISIBLE
            } else {
                empty_label.visibility = View.GONE
            }
        } catch (e: Exception) {
            ExceptionHandler.processException(this, e)
        }
    }

    override fun onBackPressed() {
        if (acrivity_drawer_layout.isDrawerOpen(GravityCompat.START)) {
            acrivity_drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            // Second press within the window: finish with RESULT_OK and an empty Intent.
            if (mBackPressed) {
                setResult(Activity.RESULT_OK, Intent())
                finish()
                return
            }

            // The flag is set before the snackbar appears and cleared in onDismissed, so the
            // window lasts as long as the short snackbar is shown or until it is dismissed another
            // way.
            mBackPressed = true
            Snackbar.make(acrivity_drawer_layout, getString(R.string.back_pressed_text), Snackbar.LENGTH_SHORT)
                    .addCallback(object : Snackbar.Callback() {
                        override fun onDismissed(snackbar: Snackbar, event: Int) {
                            mBackPressed = false
                        }

                        override fun onShown(snackbar: Snackbar) {
                        }
                    }).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        // Only the update-data item is handled here; all other ids go to the superclass.
        if (id == R.id.action_update_data) {
            ServerData.updateServerDataDialog(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // Every drawer item except rating is turned into an ActivityType request to the view model,
    // whose Intent comes back through the observer. Unknown ids do nothing, and the method always
    // returns true.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_new_estimate -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.NEW_ESTIMATE)
            }
            R.id.nav_repair -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.REPAIR)
            }
            R.id.nav_scan -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.SCAN)
            }
            R.id.nav_custom_photo -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.CUSTOM_PHOTO)
            }
            R.id.nav_custom_scan -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.CUSTOM_SCAN)
            }
            R.id.nav_unsend -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.UNSENT)
            }
            R.id.nav_history -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.HISTORY)
            }
            R.id.nav_login -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.LOGIN)
            }
            R.id.nav_setting -> {
                mMainViewModel.openActivity(MainViewModel.ActivityType.SETTINGS)
            }
            R.id.nav_rate -> {
                rateApp()
            }
        }
        return true
    }

    private fun runActivity(intent: Intent) {
        try {
            // The marquee is reset before leaving the screen; onResume starts it again on return.
            running_line.reset()
            startActivity(intent)
        } catch (e: Exception) {
            GenHelpers.showAlert(this, getString(R.string.can_not_open_activity))
            ExceptionHandler.processException(this, e)
        }
    }

    //RUNNING LINE
    private fun createRunningLine() {
        // Sets a single leftward pass per text with the given pause and speed; the values are
        // passed to MarqueeView as they are.
        running_line.setPauseBetweenAnimations(50)
        running_line.setSpeed(13.0f)
        running_line.setRepeatNumber(1)
        running_line.setDirection(MarqueeView.Direction.Left)

        // After each pass the view model's changeText is called; any new text reaches the view
        // only through the news observer.
        running_line.setAnimationFinishedEvent {
            mRunningLineViewModel.changeText()
        }

        marquee_text_view.setOnClickListener {
            mRunningLineViewModel.onClick()
        }

        // Starts loading news; results arrive later through getNewsLiveData.
        mRunningLineViewModel.loadNews()
    }

    private fun rateApp() {
        try {
            // The market: scheme targets an installed store app. FLAG_ACTIVITY_NO_HISTORY keeps
            // the store screen out of the history stack after the user leaves it.
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        } catch (e: Exception) {
            ExceptionHandler.processException(this, e)
        }
    }
}
