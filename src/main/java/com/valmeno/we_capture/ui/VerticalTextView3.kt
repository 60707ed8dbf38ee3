package com.valmeno.we_capture.ui

import android.content.Context
import android.util.AttributeSet
import com.valraria.weestimate.main.ui.VerticalTextView2

/**
 * A caption whose text runs top to bottom, for the landscape camera caption: the app's
 * VerticalTextView2 under the name the capture layouts use.
 */
class VerticalTextView3(context: Context, attrs: AttributeSet?) : VerticalTextView2(context, attrs) {

    constructor(context: Context) : this(context, null)
}
