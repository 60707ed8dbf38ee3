/*
 * Changes only what the keyboard is told when it connects: the flag that hides the action key on
 * multi-line fields is cleared from the editor info, so the field's imeOptions action shows.
 */
package com.valraria.weestimate.olddesign.ui

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText

/**
 * Multi-line EditText whose keyboard shows its action key (Done) instead of Enter.
 */
class ActionEditText : EditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        // This runs after super has filled outAttrs, because super sets this flag there for
        // multi-line text and would overwrite an earlier change.
        outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        return connection
    }
}
