/*
 * Draws one numbered step: a rounded tile tinted from a palette by its number, a label, the number
 * text and overlays that setState switches to show a done, pending or active step. Only the
 * three-argument constructor calls init, so the binding that setState and showBorder use exists
 * only for views built that way.
 */
package com.valmeno.we_capture.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.valraria.weestimate.webview.databinding.OrderStageBinding
import com.valmeno.we_capture.helper.MiscHelpers

class OrderStage : LinearLayout {
    enum class OrderState {
        DONE,
        IN_ORDER,
        IN_PROGRESS,
        NONE
    }

    private var nodeText: String = ""
    var orderNumber: Int = 0

    /**
     * Indexed by (orderNumber - 1) % 5, so colours cycle: step 1 takes the first colour, and step
     * 7 gives 6 % 5 = 1, the second. Numbers start at 1, since 0 would give index -1.
     */
    private val mColors = arrayOf("#00A6FF", "#49BCF9", "#49F9E6", "#F9A0A2", "#CDA9FF")

    private lateinit var bind: OrderStageBinding

    constructor(context: Context) : super(context)

    constructor(context: Context, nodeText: String, orderNumber: Int) : super(context) {
        this.nodeText = nodeText
        this.orderNumber = orderNumber
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun init() {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        bind = OrderStageBinding.inflate(mInflater, this, true)

        (bind.stage.background as GradientDrawable).let {
            it.setColor(Color.parseColor(mColors[(orderNumber - 1) % mColors.size]))
        }

        bind.stageText.text = nodeText
        bind.orderText.text = orderNumber.toString()
    }

    private fun showBorder(isShow: Boolean) {
        // The background is rebuilt from code so the stroke can be toggled
        val gradientDrawable = GradientDrawable().apply {
            setColor(Color.parseColor(mColors[(orderNumber - 1) % mColors.size]))
            cornerRadius = MiscHelpers.dpToPixel(context, 10).toFloat()
            setStroke((if (isShow) 12 else 0), Color.parseColor("#869CB6"))
        }
        bind.stage.background = gradientDrawable
    }

    /**
     * Both overlays and the border are cleared first, so only the indicator for the given state
     * remains, and NONE leaves everything off.
     */
    fun setState(state: OrderState) {
        bind.completeLayout.visibility = INVISIBLE
        bind.orderLayout.visibility = INVISIBLE
        showBorder(false)

        when (state) {
            OrderState.IN_PROGRESS -> {
                showBorder(true)
            }
            OrderState.IN_ORDER -> {
                bind.orderLayout.visibility = VISIBLE
            }
            OrderState.DONE -> {
                bind.completeLayout.visibility = VISIBLE
            }
            else -> {}
        }
    }
}
