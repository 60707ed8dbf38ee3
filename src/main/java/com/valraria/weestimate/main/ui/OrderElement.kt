/*
 * Shows a horizontal row of numbered stages built from stage descriptions, and marks each one
 * done, in progress or pending relative to a current stage number. Each status update advances
 * that number by one, then scrolls to the last finished stage. Only the three-argument constructor
 * builds the stages; the other constructors leave the row empty, and updates then return at once.
 */
package com.valraria.weestimate.main.ui

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.valraria.weestimate.main.databinding.OrderElementBinding
import com.valraria.weestimate.main.types.StageDesc

class OrderElement : LinearLayout {
    private lateinit var bind: OrderElementBinding

    private var mCurrentStageNum = 1
    private var stageDescs: List<StageDesc> = ArrayList()
    private val mOrderStages: MutableList<OrderStage> = ArrayList()
    private var stageNum = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, stageDescs: List<StageDesc>, stageNum: Int) : super(context) {
        this.stageDescs = stageDescs
        this.stageNum = stageNum
        init()
    }

    private fun init() {
        mCurrentStageNum = stageNum

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        bind = OrderElementBinding.inflate(inflater, this, true)

        // Numbering starts at 1, matching the numbers updateNodeStatus compares with
        // mCurrentStageNum.
        var i: Int = 1
        for (desc in stageDescs) {
            val stage = OrderStage(context, desc.shortDesc, i++)
            mOrderStages.add(stage)
            bind.scrollLayout.addView(stage)
        }

        updateNodeStatus()
    }

    fun updateNodeStatus() {
        if (mOrderStages.isEmpty()) return

        // If no stage is done, the scroll target stays on the first stage.
        var lastStage: OrderStage = mOrderStages[0]
        for (stage in mOrderStages) {
            var state: OrderStage.OrderState? = OrderStage.OrderState.NONE
            when {
                stage.orderNumber > mCurrentStageNum -> {
                    state = OrderStage.OrderState.IN_ORDER
                }
                stage.orderNumber < mCurrentStageNum -> {
                    state = OrderStage.OrderState.DONE
                    lastStage = stage
                }
                stage.orderNumber == mCurrentStageNum -> {
                    state = OrderStage.OrderState.IN_PROGRESS
                }
            }
            stage.setState(state!!)
        }

        // Each call advances one stage. With stageNum 2 and four stages, the first call marks 1
        // done, 2 in progress, and 3 and 4 pending. The next call marks 1 and 2 done and 3 in
        // progress.
        mCurrentStageNum++

        Handler().postDelayed({
            // Runs 200 ms later on the calling thread's looper and scrolls horizontally to the
            // chosen stage's x position.
            val x: Int = lastStage.getX().toInt()
            bind.scrollView.smoothScrollTo(x, 0)
        }, 200)
    }

    fun rotate(degree: Float) {
        for (stage in mOrderStages) {
            stage.animate().rotation(degree).setDuration(200).start()
        }
    }
}
