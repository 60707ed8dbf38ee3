/*
 * Binds HistoryModel entries to rows through SortedListAdapter, which keeps the items ordered by
 * the comparator passed to the constructor. Each row is inflated as a HistoryHolder that copies
 * the model's title, body and date text into its views and records the model's estId.
 * viewForeground and estId are public on the holder, so code outside the adapter can reach the
 * row's foreground layout and the id of the entry it shows.
 */
package com.valraria.weestimate.main.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.types.HistoryModel
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter

class HistoryAdapter(
        context: Context, comparator: Comparator<HistoryModel>
) : SortedListAdapter<HistoryModel>(context, HistoryModel::class.java, comparator) {

    override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder<out HistoryModel> {
        val view = inflater.inflate(R.layout.history_list_item, parent, false)
        return HistoryHolder(view)
    }

    inner class HistoryHolder(itemView: View) : SortedListAdapter.ViewHolder<HistoryModel>(itemView) {
        private val mHistoryTitle = itemView.findViewById<TextView>(R.id.history_title)
        private val mHistoryBody = itemView.findViewById<TextView>(R.id.history_body)
        private val mHistoryDate = itemView.findViewById<TextView>(R.id.history_date)
        var viewForeground: FrameLayout = itemView.findViewById(R.id.view_foreground)
        /**
         * Stays -1 until performBind runs; after that it holds the estId of the model most
         * recently bound to this row.
         */
        var estId: Long = -1
        override fun performBind(item: HistoryModel) {
            with(itemView) {
                estId = item.estId
                mHistoryTitle.text = item.mainText
                mHistoryBody.text = item.secondaryText
                mHistoryDate.text = item.timeText
            }
        }
    }
}
