package com.valraria.weestimate.main

import android.content.Context
import android.util.TypedValue

object Utils {
    /**
     * Truncates like Helpers.dpToPixel, so 3dp at density 1.5 gives 4 pixels.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }
}
