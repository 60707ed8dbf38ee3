/*
 * Shows a mutable list of CardHistoryItem entries in a RecyclerView, one inflated row per item.
 * onCreateViewHolder inflates a row and wraps it in a CardHistoryHolder, and onBindViewHolder
 * passes the item at that position to the holder's bind. bind fills four text fields and loads the
 * item's photo from a local file with Picasso, hiding the spinner whether the load succeeds or
 * fails. Load errors other than a missing file are reported to ExceptionHandler as warnings.
 * SpacesItemDecoration adds space below the last row only.
 */
package com.valraria.weestimate.main.adapters

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.types.CardHistoryItem
import com.valraria.weestimate.main.types.LogLevel
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileNotFoundException

/**
 * cardInfo is a public var that the adapter reads directly, so code that changes the list must
 * also call the matching notify method for the RecyclerView to redraw.
 */
class CardHistoryAdapter(context: Context, var cardInfo: MutableList<CardHistoryItem>) :
        RecyclerView.Adapter<CardHistoryAdapter.CardHistoryHolder>() {

    private val mContext: Context = context

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardHistoryHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.card_history_list_item, viewGroup, false)
        return CardHistoryHolder(view)
    }

    override fun onBindViewHolder(photoHolder: CardHistoryHolder, position: Int) {
        photoHolder.bind(mContext, cardInfo[position])
    }

    override fun getItemCount(): Int {
        return cardInfo.size
    }

    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the last adapter position gets the extra offset: with 10 items, only position 9
            // gets space pixels of bottom padding and every other row keeps zero offsets.
            if (parent.getChildAdapterPosition(view) == state.itemCount - 1)
                outRect.bottom = this.space
        }
    }

    class CardHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mCardImage = itemView.findViewById<ImageView>(R.id.card_image)
        private val mMainTextView = itemView.findViewById<TextView>(R.id.main_card_text)
        private val mSecondaryTextView = itemView.findViewById<TextView>(R.id.second_card_text)
        private val mStatusTextView = itemView.findViewById<TextView>(R.id.status_card_text)
        private val mTimeTextView = itemView.findViewById<TextView>(R.id.time_card_text)
        private val mLoadSpinner = itemView.findViewById<ProgressBar>(R.id.card_history_progress)

        fun bind(context: Context, cardInfo: CardHistoryItem) {
            mMainTextView.text = cardInfo.mainText
            mSecondaryTextView.text = cardInfo.secondaryText
            mStatusTextView.text = cardInfo.statusText
            mTimeTextView.text = cardInfo.timeText

            // Holders are recycled, so the spinner and secondary-text visibility are set again on
            // every bind instead of being left over from the previously bound item.
            mLoadSpinner.visibility=View.VISIBLE
            if (cardInfo.secondaryText.isEmpty())
                mSecondaryTextView.visibility=View.GONE
            else
                mSecondaryTextView.visibility=View.VISIBLE

            // A missing file for a known path shows a different placeholder than having no photo at all
            Picasso
                    .get()
                    .load(File(cardInfo.photoPath))
                    .error(if (cardInfo.photoPath.isNotEmpty()) {
                        R.drawable.image_not_found_car
                    } else {
                        R.drawable.no_photos
                    })
                    .resize(300, 300)
                    .centerCrop()
                    .into(mCardImage, object : Callback {
                        override fun onSuccess() {
                            mLoadSpinner.visibility=View.GONE
                        }

                        override fun onError(ex: Exception?) {
                            mLoadSpinner.visibility=View.GONE
                            // A null error or a FileNotFoundException only means the photo is
                            // absent and is not reported, since the error drawable already covers
                            // that case.
                            if (ex == null || ex is FileNotFoundException) {
                                return
                            }
                            ExceptionHandler.processException(context, ex, LogLevel.Warning)
                        }

                    })

        }
    }

    /**
     * The item is removed from the backing list before the notify calls, so getItemCount already
     * returns the new size when the RecyclerView queries it.
     */
    private fun removeAt(position: Int) {
        cardInfo.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, cardInfo.size)
    }
}
