/*
 * An Android activity lists saved estimate descriptions, either the history or the unsent ones
 * depending on the "is_unsent" intent extra, and lets the user open, delete or clear them.
 * onCreate picks the layout and mode, then getEstimateDescsAsync loads the descriptions on a
 * worker thread and hands them back on the UI thread to onHistoryUpdate, which builds a fresh
 * inner ListAdapter and sets up swipe handling. estDescs and the adapter's string list are filled
 * in the same order, so a row position selects the matching EstimateDesc when opening or deleting.
 * While the activity is resumed, an UPDATE_HISTORY broadcast triggers the same reload.
 */
package com.valraria.weestimate.olddesign

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.service.HistoryService
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateDesc
import com.valraria.weestimate.olddesign.helpers.IHistoryReceiver
import com.valraria.weestimate.olddesign.ui.SwipeListView

class History : Activity(), SwipeListView.SwipeListViewCallback, IHistoryReceiver {

    /**
     * Read once in onCreate; when true, estimates whose registration is "GENERIC" open in
     * CustomPhotos instead of RepairPhotos.
     */
    private var isCustomMode: Boolean = false

    private lateinit var adapter: ListAdapter
    //this is the whole collection of HISTORY estimate descriptions
    private lateinit var estDescs: MutableList<EstimateDesc>
    private lateinit var histReceiver: IHistoryReceiver
    private lateinit var context: Activity

    /**
     * Edit mode, flipped by the Edit button; it is copied into every new adapter so that delete
     * buttons stay shown across reloads.
     */
    private var bDelete = false

    private lateinit var histType: EstHistoryType

    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a screen_type resource equal to "phone" selects the phone layout; any other value
        // gets the tablet layout.
        if (resources.getString(R.string.screen_type) == "phone")
            setContentView(R.layout.history)
        else
            setContentView(R.layout.history_tablet)

        isCustomMode = SettingTool.getBoolSetting(this, "IsCustomMode", false)

        histType = EstHistoryType.HISTORY
        //determine the HISTORY type of estimates to show
        val extras: Bundle? = intent.extras
        // The safe call means that missing extras or a false flag both leave the mode at HISTORY.
        if (extras?.getBoolean("is_unsent", false) == true)
            histType = EstHistoryType.UNSENT

        if (histType == EstHistoryType.UNSENT) {
            val histLabel = findViewById<TextView>(R.id.histLabel)
            val histDesc = findViewById<TextView>(R.id.histDesc)
            histLabel.text = "UNSENT Files"
            histDesc.text =
                resources.getString(R.string.unsent_desc)
        }

        // Both fields point at this activity, so that the broadcast receiver and the adapter can
        // start reloads without their own references.
        context = this
        histReceiver = this
        //load the History list on a background thread
        getEstimateDescsAsync(context, histReceiver, histType)

        //when viewing history, start the history service
        if (histType == EstHistoryType.HISTORY) {
            // The service is started only in HISTORY mode, never for the unsent list.
            startService(HistoryService.newIntent(this))
        }

        clickHandlers()
    }

    //callback when History list returns from the background call
    override fun onHistoryUpdate(ests: List<EstimateDesc>?) {
        val loadingPanel = findViewById<ProgressBar>(R.id.loadingPanel)
        loadingPanel.visibility = View.GONE

        // On a failed load the spinner is still hidden, but estDescs and the adapter keep their
        // earlier values, or stay uninitialized if no load has succeeded yet.
        if (ests == null)
            return

        estDescs = ests.toMutableList()

            // A new adapter on each reload drops any earlier swipe position; the current bDelete
            // is applied again so edit mode carries over.
            adapter = ListAdapter(this)
            adapter.setDeleteStatus(bDelete)
            estDescs.forEach {
                adapter.addItem(it.est_desc)
            }

        val listView = findViewById<ListView>(R.id.listHistory)
        listView.adapter = adapter

        // The activity is passed as the callback, and it supplies the list through getListView.
        val listView2 = SwipeListView(this, this)
        listView2.exec()
    }

    @SuppressLint("SetTextI18n")
    private fun clickHandlers() {
        val clearButton = findViewById<Button>(R.id.btnClear)
        val editButton = findViewById<Button>(R.id.btnEdit)
        val backButton = findViewById<Button>(R.id.btnBack)

        clearButton.setOnClickListener(View.OnClickListener { clearHistory() })

        editButton.setOnClickListener {
            if (!bDelete) {
                findViewById<Button>(R.id.btnEdit).text = "Done"
            } else {
                findViewById<Button>(R.id.btnEdit).text = "Edit"
            }
            bDelete = !bDelete
            // The adapter exists only after the first load returns; invalidateViews redraws the
            // rows so that delete buttons appear or disappear at once.
            if (::adapter.isInitialized) adapter.setDeleteStatus(bDelete)
            findViewById<ListView>(R.id.listHistory).invalidateViews()
        }

        backButton.setOnClickListener {
            val intent = Intent(this, MainOldActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
    }

    private fun actClearHistory() {
        // Before the first successful load there is nothing to clear.
        if (!::estDescs.isInitialized || !::adapter.isInitialized) return
        // Each stored estimate is deleted by id, then both the descriptions and the displayed rows
        // are emptied so they stay in step.
        estDescs.forEach {
            HistoryX.deleteEstimate(this,it.id)
        }
        estDescs.clear()
        adapter.deleteAllItem()
    }

    private fun clearHistory() {
        val onClearClick = AlertDialog.Builder(this)
        onClearClick.setTitle("Clear HISTORY")
            .setMessage("Are you sure you want to clear the HISTORY?")
            .setCancelable(false)
            .setPositiveButton("YES") { dialog, _ ->
                dialog.dismiss()
                // The clearing runs only after YES; NO just closes the dialog.
                actClearHistory()
            }
            .setNegativeButton("NO") { dialog, _ -> dialog.dismiss() }
        val alert = onClearClick.create()
        alert.show()
    }

    override fun getListView(): ListView? {
        val listView: ListView? = findViewById(R.id.listHistory)
        return listView;
    }

    override fun onSwipeItem(isRight: Boolean, position: Int) {
        adapter.onSwipeItem(isRight, position)
    }

    override fun onItemClickListener(adapter: android.widget.ListAdapter,
                                     position: Int) {

        try {
            // The position indexes estDescs directly, so tapping row 2 opens the estimate with the
            // id of estDescs[2].
            var estimate = HistoryX.getEstimate(context, estDescs.get(position).id)

            if (estimate == null)
                throw Exception("Estimate not found: ${estDescs.get(position).id}")

            val intent: Intent
            // Both conditions must hold for the custom photo screen; otherwise the repair photo
            // screen is used.
            if (isCustomMode && estimate.carRegNum == "GENERIC")
                intent = Intent(this, CustomPhotos::class.java)
            else
                intent = Intent(this, RepairPhotos::class.java)

            intent.putExtra("EstId", estimate.id)
            // The history type is passed along, so the next screen knows whether the estimate came
            // from HISTORY or UNSENT.
            intent.putExtra("RecreateEst", histType)
            startActivity(intent)
        }
        catch(e: Exception) {
            ExceptionHandler.processException(this, e)
            GenHelpers.showToast(context, "Can't get history item")
        }
    }

    /**
     * Any matching broadcast reloads the list with the mode chosen in onCreate.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context2: Context, intent: Intent) {

            getEstimateDescsAsync(context,histReceiver,histType)
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("com.valraria.weestimate.UPDATE_HISTORY")
        // Registration happens in onResume and the unregister in onPause, so the two calls stay
        // paired.
        registerReceiver(receiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    /**
     * The load runs off the UI thread, and the result is always delivered on the UI thread; a
     * failure delivers null so that the spinner is still hidden.
     */
    fun getEstimateDescsAsync(context: Activity, receiver: IHistoryReceiver, histType: EstHistoryType) {
        Thread {
            try {
                val historyEsts = HistoryX.getEstimateDescs(context, histType)
                context.runOnUiThread {
                    receiver.onHistoryUpdate(historyEsts)
                }
            } catch (e: Exception) {
                context.runOnUiThread {
                    receiver.onHistoryUpdate(null)
                }
                ExceptionHandler.processException(context, e)
            }
        }.start()
    }

    /**
     * Child views of a row are cached in a SparseArray stored in the row's tag, keyed by view id;
     * the first lookup uses findViewById, and later lookups reuse the cached view.
     */
    object ViewHolderPattern {
        operator fun <T : View> get(view: View, id: Int): T {
            var viewHolder: SparseArray<View>? = view.tag as SparseArray<View>?
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view.tag = viewHolder
            }
            var childView: View? = viewHolder.get(id)
            if (childView == null) {
                childView = view.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    inner class ListAdapter(private val mContext: Context) : BaseAdapter() {
        private val mList = ArrayList<String>()
        /**
         * DELETE_POS holds the last row swiped left, or -1 for none; for example, a left swipe on
         * row 3 sets 3, a right swipe on row 5 keeps 3, and a right swipe on row 3 resets it to
         * -1.
         */
        private val INVALID = -1
        private var DELETE_POS = INVALID
        private var mIsDelete = false

        fun addItem(item: String) {
            mList.add(item)
            notifyDataSetChanged()
        }

        fun setDeleteStatus(bDelete: Boolean) {
            mIsDelete = bDelete
        }

        fun onSwipeItem(isRight: Boolean, position: Int) {
            if (!isRight)
                DELETE_POS = position
            else if (DELETE_POS == position)
                DELETE_POS = INVALID
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return mList.size
        }

        /**
         * The row string is removed first, then the estimate at the same index of estDescs is
         * deleted; that index still matches because estDescs is reloaded only afterwards, on the
         * UI thread.
         */
        open fun deleteItem(pos: Int) {
            try {
                mList.removeAt(pos)
                DELETE_POS = INVALID
                notifyDataSetChanged()

                //delete the corresponding history item and reload the estDescs list
                HistoryX.deleteEstimate(mContext, estDescs[pos].id)
                estDescs = HistoryX.getEstimateDescs(context, histType).toMutableList()
            }
            catch(e: Exception) {
                ExceptionHandler.processException(baseContext, e)
                GenHelpers.showToast(context, "Can't delete history item")
            }
        }

        /**
         * Only the displayed strings are cleared here; actClearHistory deletes the stored
         * estimates.
         */
        open fun deleteAllItem() {
            mList.clear()
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): String {
            return mList[position]
        }

        override fun getItemId(position: Int): Long {
            // All rows report id 0, so row identity rests only on position.
            return 0L
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                // A layout is inflated only when no recycled row is offered.
                convertView = LayoutInflater.from(this@History).inflate(R.layout.list_item, null)
            }

            val text = ViewHolderPattern.get<TextView>(convertView!!, R.id.text)
            val delete = ViewHolderPattern.get<ImageButton>(convertView, R.id.delete)

            if (mIsDelete)
                delete.visibility = View.VISIBLE
            else
                delete.visibility = View.GONE

            // The listener is set again on each bind, so a recycled row deletes its current
            // position and not the position it was first built for.
            delete.setOnClickListener { deleteItem(position) }
            text.text = getItem(position)

            return convertView
        }
    }
}
