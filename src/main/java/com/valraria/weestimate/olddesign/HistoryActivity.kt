/*
 * Shows saved estimates, either the history list or the unsent list depending on the is_unsent
 * extra, and lets the user open them, delete them one by one in edit mode, or clear them all.
 * onCreate picks the list type, starts a background load with getEstimateDescsAsync and, for
 * history only, starts HistoryService. The loader posts its result to onHistoryUpdate on the UI
 * thread, which builds a new ListAdapter and sets up SwipeListView. While the activity is resumed,
 * an UPDATE_HISTORY broadcast triggers the same reload. estDescs and the adapter's mList are
 * filled in the same order, so one list position indexes both.
 */
package com.valraria.weestimate.olddesign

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
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.service.HistoryService
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateDesc
import com.valraria.weestimate.olddesign.databinding.HistoryBinding
import com.valraria.weestimate.olddesign.helpers.IHistoryReceiver
import com.valraria.weestimate.olddesign.ui.SwipeListView

class HistoryActivity : AppCompatActivity(), SwipeListView.SwipeListViewCallback, IHistoryReceiver {
    private lateinit var bind: HistoryBinding
    /**
     * Row n of the list refers to estDescs[n]; deleteItem and onItemClickListener depend on this.
     */
    private lateinit var estDescs: MutableList<EstimateDesc>
    private lateinit var context: Activity
    /**
     * Edit mode, toggled by btnEdit. It is reapplied to every new adapter, so a reload keeps the
     * delete buttons shown or hidden.
     */
    private var bDelete = false
    private var isCustomMode = false
    /**
     * Created only in onHistoryUpdate, which is why clickHandlers and actClearHistory check
     * isInitialized before the first load has finished.
     */
    private lateinit var adapter: HistoryActivity.ListAdapter
    /**
     * Always this activity. It is kept so that the broadcast receiver can hand it to
     * getEstimateDescsAsync.
     */
    private lateinit var histReceiver: IHistoryReceiver
    private lateinit var histType: EstHistoryType

        // Custom ListAdapter for our list view
    inner class ListAdapter
    // Constructor
        (private val mContext: Context) : BaseAdapter() {
        // List items to be shown
        private var mList = ArrayList<String>()

        private var mIsDelete = false

        private val INVALID = -1

        // Position marked by the latest left swipe, or INVALID (-1) when no position is marked.
        private var DELETE_POS = INVALID

        // Add a new item to the list and notify
        // the updated data to list view
        fun addItem(item: String) {
            mList.add(item)
            notifyDataSetChanged()
        }

        // Enable the visibility of list 'x' button
        fun setDeleteStatus(bDelete: Boolean) {
            // Does not notify; btnEdit calls invalidateViews afterwards to redraw the rows.
            mIsDelete = bDelete
        }

        fun onSwipeItem(isRight: Boolean, position: Int) {
            // A left swipe marks its position. A right swipe clears the mark only on that same
            // position, e.g. a left swipe on 3 followed by a right swipe on 5 keeps 3.
            if (!isRight) DELETE_POS = position else if (DELETE_POS == position) DELETE_POS = INVALID
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            // Set the count value as size of List.
            return mList.size
        }

        private fun deleteItem(pos: Int) {
            try {
                // Storage is deleted first, so if it throws, the row stays and the toast appears.
                // estDescs is then reloaded from storage instead of being edited, so that position
                // n again matches the shortened mList.
                HistoryX.deleteEstimate(mContext, estDescs[pos].id)
// Remove from the list and notify changes
                mList.removeAt(pos)
                DELETE_POS = INVALID
                notifyDataSetChanged()
                estDescs = HistoryX.getEstimateDescs(context, histType).toMutableList()
            } catch (e: Exception) {
                ExceptionHandler.sendException(baseContext, e)
                GenHelpers.showToast(context,"Can't delete history item")
            }
        }


        // Clears only the shown rows; actClearHistory deletes the stored estimates and empties
        // estDescs itself.
        fun deleteAllItem() {
// Clear the list and notify changes
            mList.clear()
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): String {
            // Get the current item from the list.
            return mList[position]
        }

        override fun getItemId(position: Int): Long {
            // Always 0, because rows are addressed by position.
            return 0
        }

        override fun getView(position: Int, convView: View?, parent: ViewGroup): View {
            var convertView = convView;
            if (convertView == null) {
                // Get a new instance of the row layout view
                val inflater = LayoutInflater.from(this@HistoryActivity)
                convertView = inflater.inflate(R.layout.list_item, null)
            }

            // Hold the view objects in an object,
            // That way the don't need to be "re-finded"
            val mTextView = ViewHolderPattern.get<TextView>(convertView!!, R.id.text)
            val mButton = ViewHolderPattern.get<ImageButton>(convertView, R.id.delete)
            when (mIsDelete) {
                true -> mButton.visibility = View.VISIBLE
                else -> mButton.visibility = View.GONE
            }
            // The listener captures this binding's position and is replaced each time a recycled
            // row is bound again, so a click deletes the row currently shown.
            mButton.setOnClickListener {
                deleteItem(position)
            }
            mTextView.text = getItem(position)
            return convertView
        }
    }


    /**
     * Caches child views in a SparseArray kept as the row view's tag and keyed by id, so
     * findViewById runs once per id per row view. The tag must be empty or already such an array,
     * and the unchecked cast hands the cached view back as T.
     */
    object ViewHolderPattern {
        fun <T : View> get(view: View, id: Int): T {
            var viewHolder = view.tag as SparseArray<View>?
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view.tag = viewHolder
            }
            var childView: View? = viewHolder[id]
            if (childView == null) {
                childView = view.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    private val receiver= object : BroadcastReceiver() {
        override fun onReceive(context2: Context, intent: Intent) {
            // Reloads with the context, receiver and list type that onCreate set.
            getEstimateDescsAsync(context,histReceiver,histType)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, and not exported, so only this app's
        // broadcasts trigger a reload, and only while the screen is visible.
        ContextCompat.registerReceiver(this, receiver, IntentFilter(HistoryService.UPDATE_HISTORY), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind= HistoryBinding.inflate(layoutInflater)
        setContentView(bind.root)
        isCustomMode = SettingTool.getBoolSetting(this,"IsCustomMode", false)
        var bundle=intent.extras
        // Missing extras, or is_unsent set to false, give HISTORY.
        if(bundle!=null&&bundle.getBoolean("is_unsent",false))
            histType=EstHistoryType.UNSENT
        else
            histType=EstHistoryType.HISTORY

        if(histType == EstHistoryType.UNSENT)
        {
            bind.histLabel.text="UNSENT Files"
            bind.histDesc.text="Unsent"
        }

        context=this
        histReceiver=this
        // Runs on a worker thread; the loading panel stays visible until onHistoryUpdate hides it.
        getEstimateDescsAsync(context,histReceiver,histType)
        if(histType == EstHistoryType.HISTORY)
        {
            startService(HistoryService.newIntent(context))
        }
        supportActionBar?.hide()
        clickHandlers()
    }

    override fun onHistoryUpdate(ests: List<EstimateDesc>?) {
        // The panel is hidden on failure too. A null list means the load threw, and the current
        // list then stays as it was.
        bind.loadingPanel.visibility= View.GONE
        if(ests==null)
            return

        estDescs = ests.toMutableList()
        // A fresh adapter starts with no swipe mark, and bDelete is reapplied to it.
        adapter = ListAdapter(this)
        adapter.setDeleteStatus(bDelete)

        // Include the items from your list to be displayed
        estDescs.forEach{adapter.addItem(it.est_desc)}

        // Set the above adapter as the adapter of choice for our list
        bind.listHistory.adapter = adapter

        // Swipe handling is set up again after every reload. It calls back getListView and
        // onSwipeItem.
        var listViewTouchAction = SwipeListView(this, this)
        listViewTouchAction.exec()
    }

    private fun clickHandlers() {

        bind.btnClear.setOnClickListener {
            clearHistory()
        }

        bind.btnEdit.setOnClickListener {
            // The label names what the next tap does: "Done" while editing.
            if (!bDelete) bind.btnEdit.text = "Done" else bind.btnEdit.text = "Edit"
            bDelete = !bDelete
            if (::adapter.isInitialized) adapter.setDeleteStatus(bDelete)
            bind.listHistory.invalidateViews()
        }

        bind.btnBack.setOnClickListener {
              var intent = Intent(this, MainRepairActivity::class.java)
              // Custom mode goes back to MainGenericActivity instead. FLAG_ACTIVITY_CLEAR_TOP
              // finishes the activities above an existing instance of the target in the task.
              if (SettingTool.getBoolSetting(this, "IsCustomMode", false))
                intent = Intent(this, MainGenericActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
        }
    }

    private fun actClearHistory() {
        // Nothing is cleared if the first load has not finished yet.
        if (!::estDescs.isInitialized || !::adapter.isInitialized) return
        // Stored estimates are deleted one by one on the UI thread, and then both lists are
        // emptied.
        estDescs.forEach{HistoryX.deleteEstimate(this,it.id)}
        estDescs.clear()
        adapter.deleteAllItem()
    }

    private fun clearHistory() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // Because the dialog cannot be cancelled, it closes only through YES or NO.
        builder.setTitle("Clear HISTORY")
            .setMessage("Are you sure you want to clear the HISTORY?")
            .setCancelable(false)
            .setPositiveButton("YES"
            ) { dialog, id ->
                dialog.dismiss()
                actClearHistory()
            }
            .setNegativeButton("NO"
            ) { dialog, id -> dialog.dismiss() }

        builder.create().show()
    }

    override fun getListView(): ListView {
        return bind.listHistory
    }

    override fun onSwipeItem(isRight: Boolean, position: Int) {
        // SwipeListView is created only after the adapter is set, so this callback comes after
        // onHistoryUpdate.
        adapter.onSwipeItem(isRight, position)
    }


    override fun onItemClickListener(adapter: android.widget.ListAdapter, position: Int) {
        try {
            // Loads the full estimate by the row's id. A missing estimate is turned into an
            // exception, so it takes the same report-and-toast path as other failures.
            val est= HistoryX.getEstimate(context,estDescs[position].id)
            if(est==null)
                throw Exception("Estimate not found: "+ estDescs[position].id)

            val estId = est.id
            var intent: Intent
            // Only custom mode with carRegNum "GENERIC" opens CustomPhotosActivity; any other
            // registration, or custom mode off, opens RepairPhotosActivity.
            if (!isCustomMode || est.carRegNum != "GENERIC")
                intent = Intent(this, RepairPhotosActivity::class.java)
            else
                intent = Intent(this, CustomPhotosActivity::class.java)
            intent.putExtra("EstId", estId)

            intent.putExtra("RecreateEst", histType)
            startActivity(intent)
        } catch (e: Exception) {
            ExceptionHandler.sendException(this, e)
            GenHelpers.showToast(context,"Can't get history item")
        }
    }

    /**
     * Each call starts a new thread. Overlapping loads, such as the one from onCreate and one from
     * a broadcast, can finish in either order, and the last one to finish sets the list. On
     * failure, the null callback is posted before the exception is reported.
     */
    fun getEstimateDescsAsync(context: Activity, receiver: IHistoryReceiver, histType: EstHistoryType) {
        object : Thread() {
            override fun run() {
                try
                {
                    val estDescs = HistoryX.getEstimateDescs(context, histType)
                    context.runOnUiThread { receiver.onHistoryUpdate(estDescs) }
                }
                catch(e:Exception)
                {
                    context.runOnUiThread { receiver.onHistoryUpdate(null) }
                    ExceptionHandler.sendException(context,e)
                }
            }
        }.start()
    }
}
