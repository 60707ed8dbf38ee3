/*
 * Supplies image views to a BaseAdapter-driven widget, one view per photo file path. getView
 * reuses the view it is given and reads its ViewHolder from the view's tag; when no view is given,
 * it inflates one and stores a new holder in that tag. Picasso then loads the file into the
 * holder's image, resized to 200 by 200 and center-cropped. Every view gets a click listener that
 * runs the same mOnClickEvent callback, whatever its position.
 */
package com.valraria.weestimate.main.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileNotFoundException

class StackViewAdapter(
        private val mContext: Context,
        private var photoPaths: ArrayList<String>,
        private
        val mOnClickEvent: () -> Unit
) : BaseAdapter() {

    /**
     * Holds the holder for the current getView call only; each call overwrites it and reads it
     * back within that same call.
     */
    private var mHolder: ViewHolder? = null

    override fun getCount(): Int = this.photoPaths.size

    override fun getItem(position: Int): String = this.photoPaths[position]

    override fun getView(pos: Int, inputView: View?, viewGroup: ViewGroup): View {
        var view: View
        if (inputView == null) {
            view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.stack_view_image, viewGroup, false)
            this.mHolder = ViewHolder(view)
            view.tag = this.mHolder
        } else {
            view = inputView
            // A reused view carries the holder stored in its tag when this adapter inflated it, so
            // the cast depends on views coming only from this adapter.
            this.mHolder = inputView.tag as ViewHolder
        }

        Picasso
                .get()
                .load(File(photoPaths[pos]))
                .error(R.drawable.image_not_found_car)
                .resize(200, 200)
                .centerCrop()
                .into(this.mHolder!!.imageView, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(ex: Exception?) {
                        // A missing file or a null error just leaves the error drawable in place;
                        // other failures go to ExceptionHandler without an explicit log level.
                        if (ex == null || ex is FileNotFoundException) {
                            return
                        }
                        ExceptionHandler.processException(mContext, ex)
                    }
                })

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mOnClickEvent.invoke()
            }
        })

        return view
    }

    /**
     * Ids are the positions themselves, so the same id can point to a different path after
     * photoPaths changes.
     */
    override fun getItemId(pos: Int): Long {
        return pos.toLong()
    }

    inner class ViewHolder(itemView: View) {
        val imageView: ImageView = itemView.findViewById(R.id.stack_image)
    }
}
