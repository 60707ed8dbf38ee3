/*
 * Builds SimpleTooltip popups anchored to a given view and shows them at once. Each uses a freshly
 * inflated TextView layout as its content, and all share the same arrow height and width
 * dimensions. The three companion functions differ in where the text comes from, which layout and
 * arrow color they use, and where the popup sits. The history help sits below the anchor and the
 * add-photo hint above it. Tutorial hints use the gravity the caller chooses, with animation on
 * and the transparent overlay turned off. No state is kept between calls, so they can be made in
 * any order.
 */
package com.valraria.weestimate.main.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.R
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class TooltipManager {
    companion object {

        /**
         * isUnsent picks the unsent description over the general history description; either way
         * the tooltip opens below the anchor view.
         */
        fun historyHelpTooltip(context: Context, view: View, isUnsent: Boolean) {

            val tooltipDesc: String =

                    if (isUnsent) {
                        context.resources.getString(R.string.unsent_desc)
                    } else {
                        context.resources.getString(R.string.history_description)
                    }

            // Inflating with a null parent is why the InflateParams lint warning is suppressed;
            // the view is handed to the builder as its content.
            @SuppressLint("InflateParams") val tooltipView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.estimate_tooltip, null) as TextView

            // The tooltip is built and shown in one chain and never returned, so callers have no
            // handle here to dismiss it.
            SimpleTooltip.Builder(context)
                    .contentView(tooltipView)
                    .text(tooltipDesc)
                    .anchorView(view)
                    .arrowColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .arrowHeight(context.resources.getDimension(R.dimen.tooltip_arrow_height))
                    .arrowWidth(context.resources.getDimension(R.dimen.tooltip_arrow_width))
                    .gravity(Gravity.BOTTOM)
                    .build()
                    .show()
        }

        /**
         * Shows the fixed add-photo hint above selectedView, with the same layout and
         * primary-color arrow as the history tooltip.
         */
        fun simpleTooltip(context: Context, selectedView: View) {
            @SuppressLint("InflateParams") val tooltipView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.estimate_tooltip, null) as TextView

            SimpleTooltip.Builder(context)
                    .contentView(tooltipView)
                    .text(context.getString(R.string.add_photo_tooltip))
                    .anchorView(selectedView)
                    .arrowColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .arrowHeight(context.resources.getDimension(R.dimen.tooltip_arrow_height))
                    .arrowWidth(context.resources.getDimension(R.dimen.tooltip_arrow_width))
                    .gravity(Gravity.TOP)
                    .build()
                    .show()
        }

        /**
         * gravity goes straight to the builder, so callers pass Gravity constants such as START or
         * TOP. The help layout and tooltip_color arrow set these apart from the other two
         * tooltips.
         */
        fun tutorialTooltip(context: Context, text: String, gravity: Int, selectedView: View) {
            @SuppressLint("InflateParams") val tooltipView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.help_tooltip, null) as TextView

            SimpleTooltip.Builder(context)
                    .contentView(tooltipView)
                    .text(text)
                    .anchorView(selectedView)
                    .arrowColor(ContextCompat.getColor(context, R.color.tooltip_color))
                    .arrowHeight(context.resources.getDimension(R.dimen.tooltip_arrow_height))
                    .arrowWidth(context.resources.getDimension(R.dimen.tooltip_arrow_width))
                    .transparentOverlay(false)
                    .gravity(gravity)
                    .animated(true)
                    .build()
                    .show()
        }
    }
}
