/*
 * This list screen shows HistoryViewModel's data. onCreate reads the history type from the intent,
 * registers the view model as a lifecycle observer, builds the recycler and starts the model
 * before subscribing to its LiveData. The model publishes the list, delete events and intents to
 * start. The activity sends back taps, swipes, the search text and how each undo snackbar ends.
 * Only HISTORY screens start the service that fetches job numbers.
 */
package com.valraria.weestimate.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.valraria.weestimate.main.adapters.HistoryAdapter
import com.valraria.weestimate.main.helpers.RecyclerTouchListener
import com.valraria.weestimate.main.helpers.TooltipManager
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.HistoryModel
import com.valraria.weestimate.main.viewmodel.HistoryViewModel

/**
 * The screen of HistoryViewModel: the sent (HISTORY) or unsent (UNSENT) estimates, newest first,
 * with search, swipe to delete with undo, and opening an estimate.
 */
class HistoryActivity : AppCompatActivity() {

    private lateinit var mViewModel: HistoryViewModel
    private lateinit var mAdapter: HistoryAdapter
    private lateinit var mToolbar: Toolbar
    /**
     * A missing extra also gives UNSENT. An extra of any other type makes the cast throw.
     */
    private var mHistoryType = EstHistoryType.UNSENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        mToolbar = findViewById<Toolbar>(R.id.app_bar_toolbar_hist)!!
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mHistoryType = intent.getSerializableExtra(EXTRA_HISTORY_TYPE) as EstHistoryType?
                ?: EstHistoryType.UNSENT
        setTitle(if (mHistoryType == EstHistoryType.UNSENT) R.string.title_unsent else R.string.title_history)

        mViewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        lifecycle.addObserver(mViewModel)

        initRecycler()
        mViewModel.start(mHistoryType)
        createObservers()

        // Job numbers of sent estimates are fetched in the background; the service's broadcast
        // reloads the list.
        if (mHistoryType == EstHistoryType.HISTORY) {
            mViewModel.startUpdateService()
        }
    }

    private fun initRecycler() {
        val recyclerView = findViewById<RecyclerView>(R.id.history_recycler_view)!!
        // The adapter's comparator orders rows by dateLong, largest first, which is newest first.
        mAdapter = HistoryAdapter(this, compareByDescending<HistoryModel> { it.dateLong })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        recyclerView.addOnItemTouchListener(RecyclerTouchListener(applicationContext, recyclerView, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // Positions outside 0 until itemCount are ignored, so a stale or negative position
                // never reaches getItem.
                if (position in 0 until mAdapter.itemCount) {
                    mViewModel.onRecyclerItemClick(mAdapter.getItem(position))
                }
            }

            // A long press does nothing.
            override fun onLongClick(view: View, position: Int) {
            }
        }))

        // The drag directions are 0, so rows cannot be dragged; a swipe left or right removes a
        // row.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The cast assumes every row holder is a HistoryAdapter.HistoryHolder.
                mViewModel.onSwipe(viewHolder as HistoryAdapter.HistoryHolder)
            }
        }).attachToRecyclerView(recyclerView)
    }

    private fun createObservers() {
        mViewModel.getHistoryModelLiveData().observe(this, Observer { models ->
            val list = models ?: listOf()
            // The whole list is replaced in one batch edit. A null list counts as empty and shows
            // the empty label.
            mAdapter.edit().replaceAll(list).commit()
            findViewById<View>(R.id.history_empty_label)!!.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        })

        mViewModel.getSnackbarLiveData().observe(this, Observer { event ->
            val deletedElement = event?.getContentIfNotHandled() ?: return@Observer
            // Each delete event gets its own snackbar holding the deleted element, so undo acts on
            // that element.
            Snackbar.make(findViewById<View>(R.id.coordinator_layout)!!, getString(R.string.history_delete_text), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.undo_text)) {
                        // Undo sends false, so the deletion is not confirmed.
                        mViewModel.snackbarAction(deletedElement, false)
                    }
                    .addCallback(object : Snackbar.Callback() {
                        override fun onDismissed(snackbar: Snackbar, event: Int) {
                            // Dismissed by its own undo action: the element is already back.
                            if (event != DISMISS_EVENT_ACTION) {
                                // Any other dismissal, such as a timeout, a swipe or being
                                // replaced by the next snackbar, confirms the deletion with true.
                                mViewModel.snackbarAction(deletedElement, true)
                            }
                        }
                    }).show()
        })

        mViewModel.getStartActivityLiveData().observe(this, Observer { event ->
            val intent = event?.getContentIfNotHandled() ?: return@Observer
            // The activity is started without expecting a result.
            startActivity(intent)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.history_menu, menu)
        val searchView = menu.findItem(R.id.action_search)?.actionView as SearchView?
        searchView?.queryHint = getString(R.string.history_hint)
        // searchView is null if the menu has no search item, and then search is not set up.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the SearchView's own handling, since filtering
                // already happens on every change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every change refilters, including clearing the text to empty.
                mViewModel.changeFilterText(newText)
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_help -> {
                // The help text depends on whether the list is unsent or sent.
                TooltipManager.historyHelpTooltip(this, mToolbar, mHistoryType == EstHistoryType.UNSENT)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Both newIntent and onCreate use this key, so changing it changes both the writer and the
         * reader.
         */
        private const val EXTRA_HISTORY_TYPE = "com.valraria.weestimate.main.history_type"

        fun newIntent(context: Context, historyType: EstHistoryType): Intent {
            return Intent(context, HistoryActivity::class.java).apply {
                putExtra(EXTRA_HISTORY_TYPE, historyType)
            }
        }
    }
}
