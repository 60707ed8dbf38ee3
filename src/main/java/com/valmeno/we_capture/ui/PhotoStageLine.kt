/*
 * Lays out one OrderStage per StageDesc, numbered from 1, in a scrolling row and tracks a current
 * stage counter. Each updateNodeStatus call marks stages below the counter done, the one equal to
 * it active and later ones pending. It then advances the counter by one and scrolls to the last
 * done stage. rotate turns every stage tile in place.
 */
package com.valmeno.we_capture.ui

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.valraria.weestimate.webview.databinding.PhotoStageLineBinding
import com.valmeno.we_capture.types.StageDesc

class PhotoStageLine : LinearLayout {
    private var stageDescs: List<StageDesc> = listOf()
    private var stageNum: Int = 0

    private lateinit var bind: PhotoStageLineBinding

    /**
     * Seeded from stageNum in init. For example, with stageNum 2 and four stages, the first update
     * marks 1 done, 2 active, 3 and 4 pending, and leaves the counter at 3.
     */
    private var mCurrentStageNum = 1
    private val mOrderStages: MutableList<OrderStage> = mutableListOf()

    constructor(context: Context) : super(context)
    constructor(context: Context, stageDescs: List<StageDesc>, stageNum: Int) : super(context) {
        this.stageDescs = stageDescs
        this.stageNum = stageNum
        init()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun init() {
        mCurrentStageNum = stageNum
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        bind = PhotoStageLineBinding.inflate(mInflater, this, true)

        var i: Int = 1
        for (stage in stageDescs) {
            val orderStage = OrderStage(
                context,
                stage.shortDesc,
                i++
            )
            mOrderStages.add(orderStage)
        }

        for (os in mOrderStages) {
            bind.scrollLayout.addView(os)
        }

        updateNodeStatus()
    }

    fun updateNodeStatus() {
        if (mOrderStages.isEmpty()) return

        // Stays the first stage when none is done; otherwise the loop leaves it at the
        // highest-numbered done stage.
        var previousStage: OrderStage = mOrderStages[0]
        for (item in mOrderStages) {
            var state = OrderStage.OrderState.NONE
            when {
                item.orderNumber > mCurrentStageNum -> {
                    state = OrderStage.OrderState.IN_ORDER
                }
                item.orderNumber < mCurrentStageNum -> {
                    state = OrderStage.OrderState.DONE
                    previousStage = item
                }
                item.orderNumber == mCurrentStageNum -> {
                    state = OrderStage.OrderState.IN_PROGRESS
                }
            }
            item.setState(state)
        }

        mCurrentStageNum++

        val position = previousStage.x.toInt()
        // x is read before the delay, and the scroll runs 200 ms later on the looper of the
        // calling thread.
        Handler().postDelayed({
            bind.scrollView.smoothScrollTo(position, 0)
        }, 200)
    }

    fun rotate(degree: Float) {
        for (item in mOrderStages) {
            item.animate().rotation(degree).setDuration(200).start()
        }
    }
}
