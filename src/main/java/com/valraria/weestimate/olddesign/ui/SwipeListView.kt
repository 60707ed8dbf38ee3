package com.valraria.weestimate.olddesign.ui

import android.app.Activity
import android.view.MotionEvent
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView

/**
 * Sends the rows' horizontal swipes and taps of the callback's ListView to the callback.
 */
class SwipeListView(private val activity: Activity, private val callback: SwipeListViewCallback) {

    interface SwipeListViewCallback {
        fun getListView(): ListView?
        fun onSwipeItem(isRight: Boolean, position: Int)
        fun onItemClickListener(adapter: ListAdapter, position: Int)
    }

    private var downX = 0f
    private var downY = 0f

    fun exec() {
        val listView = callback.getListView() ?: return
        // A swipe is a horizontal move of at least 60dp that is longer than the vertical one.
        val minDistance = activity.resources.displayMetrics.density * SWIPE_MIN_DISTANCE_DP

        listView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    false
                }
                MotionEvent.ACTION_UP -> {
                    val deltaX = event.x - downX
                    val deltaY = event.y - downY
                    val position = listView.pointToPosition(downX.toInt(), downY.toInt())
                    if (Math.abs(deltaX) >= minDistance && Math.abs(deltaX) > Math.abs(deltaY) &&
                        position != AdapterView.INVALID_POSITION) {
                        callback.onSwipeItem(deltaX > 0, position)
                        // A swipe is not also a tap.
                        true
                    } else false
                }
                else -> false
            }
        }

        listView.setOnItemClickListener { _, _, position, _ ->
            callback.onItemClickListener(listView.adapter, position)
        }
    }

    companion object {
        private const val SWIPE_MIN_DISTANCE_DP = 60
    }
}
