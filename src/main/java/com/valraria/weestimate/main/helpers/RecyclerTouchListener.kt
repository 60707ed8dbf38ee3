/*
 * Every touch event the RecyclerView passes through onInterceptTouchEvent is fed to a
 * GestureDetector, but only while a child lies under the pointer. The listener never intercepts,
 * so the list still scrolls and its items still receive touches.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on the items of a RecyclerView with the item's view and adapter
 * position.
 */
class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: ClickListener)
    : RecyclerView.OnItemTouchListener {

    interface ClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View, position: Int)
    }

    /**
     * onSingleTapUp returning true is what makes onTouchEvent report a tap. Long presses are
     * delivered from inside the detector.
     */
    private val mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // The child is found from the coordinates where the press began.
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // The detector returns true for the up event of a single tap. The position can be
        // RecyclerView.NO_POSITION if the child is no longer in the adapter.
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        // Returning false keeps normal dispatch to the children and scrolling.
        return false
    }

    /**
     * Left empty because onInterceptTouchEvent never claims a gesture.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
