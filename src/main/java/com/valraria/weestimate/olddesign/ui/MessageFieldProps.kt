package com.valraria.weestimate.olddesign.ui

import android.text.InputFilter
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * Keyboard properties of the estimate screens' fields: the registration and reference fields move
 * on with Next, the message field takes several lines of sentences and closes with Done.
 */
class MessageFieldProps {

    fun setTextFieldProps(etVehicle: EditText, etRefNumber: EditText) {
        // Registrations are kept in capitals; the filter is added to any the field already has.
        etVehicle.filters = etVehicle.filters + InputFilter.AllCaps()
        etVehicle.imeOptions = EditorInfo.IME_ACTION_NEXT
        etRefNumber.imeOptions = EditorInfo.IME_ACTION_NEXT
    }

    fun setMessageFieldProps(etMessage: EditText) {
        etMessage.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        etMessage.imeOptions = EditorInfo.IME_ACTION_DONE
    }
}
