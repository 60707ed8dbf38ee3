package com.valmeno.we_capture.ui

import android.content.Context
import android.util.AttributeSet
import com.valraria.weestimate.main.ui.VerticalButton

/**
 * A button whose text runs top to bottom, for the landscape button column of the photo preview:
 * the app's VerticalButton under the name the capture layouts use.
 */
class VerticalButton2(context: Context, attrs: AttributeSet?) : VerticalButton(context, attrs) {

    constructor(context: Context) : this(context, null)
}
