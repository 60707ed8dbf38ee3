package com.valraria.weestimate.olddesign.ui

import android.content.Context
import android.preference.EditTextPreference
import android.text.TextUtils
import android.util.AttributeSet

/**
 * Helps edit text preferences getSummary() method to show user friendly summary.
 */
class FriendlyEditTextPref : EditTextPreference {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context): super(context)

    /**
     * Method to return user friendly summary for the object.
     * It returns the hint field if text is empty or it formats the summary with the entered text
     * and then returns it.
     */
    override fun getSummary(): CharSequence? {

        var summary: CharSequence? = text

        // An empty text shows the hint. Otherwise the summary is used as a format string, so
        // "Rate: %s" with "40" becomes "Rate: 40". A null summary stays null.
        if(TextUtils.isEmpty(text)) summary = editText.hint
        else summary = super.getSummary()?.let { String.format(it.toString(), text) }

        return summary
    }
}
