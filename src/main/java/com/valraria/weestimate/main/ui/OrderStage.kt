/*
 * Draws one numbered stage tile whose color comes from its order number. It switches between a
 * done marker, a pending marker and a bordered in-progress look.
 */
package com.valraria.weestimate.main.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.valraria.weestimate.main.databinding.OrderStageBinding
import com.valraria.weestimate.main.helpers.Helpers

class OrderStage : LinearLayout {
    enum class OrderState {
        DONE,
        IN_ORDER,
        IN_PROGRESS,
        NONE
    }

    private lateinit var bind: OrderStageBinding
    /**
     * Colors cycle by order number at index (orderNumber - 1) % 5, so stage 1 gets the first color
     * and stage 7 the second.
     */
    private val mColors = arrayOf("#00A6FF", "#49BCF9", "#49F9E6", "#F9A0A2", "#CDA9FF")

    private var nodeText = ""
    var orderNumber = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, nodeText: String, orderNumber: Int) : super(context) {
        this.nodeText = nodeText
        this.orderNumber = orderNumber
        init()
    }

    private fun init() {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The stage view's background in the layout must be a GradientDrawable, because the next
        // line casts it in order to recolor it.
        bind = OrderStageBinding.inflate(inflater, this, true)

        (bind.stage.background as GradientDrawable).setColor(Color.parseColor(mColors[(orderNumber - 1) % mColors.size]))

        bind.stageText.text = nodeText
        bind.orderText.text = orderNumber.toString()
    }

    /**
     * Replaces the background with a new drawable of the same color and 10 dp corners. It adds a
     * 12 px stroke when shown and none when hidden.
     */
    private fun showBorder(show: Boolean) {
        val gd = GradientDrawable()
        gd.setColor(Color.parseColor(mColors[(orderNumber - 1) % mColors.size]))
        gd.cornerRadius = Helpers.dpToPixel(context, 10).toFloat()
        gd.setStroke((if (show) 12 else 0), Color.parseColor("#869CB6"))
        bind.stage.background = gd
    }

    /**
     * Hides both markers and the border first, so only the chosen state's look remains; NONE
     * leaves the tile plain.
     */
    fun setState(state: OrderState) {
        bind.completeLayout.visibility = INVISIBLE
        bind.orderLayout.visibility = INVISIBLE
        showBorder(false)

        when (state) {
            OrderState.NONE -> {
            }
            OrderState.DONE -> bind.completeLayout.visibility = VISIBLE
            OrderState.IN_ORDER -> bind.orderLayout.visibility = VISIBLE
            OrderState.IN_PROGRESS -> showBorder(true)
        }
    }
}
