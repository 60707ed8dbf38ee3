package com.valraria.weestimate.olddesign.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.app.AlertDialog

import com.valraria.weestimate.main.Utils
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.MetaTplInputType
import com.valraria.weestimate.olddesign.R

import java.text.SimpleDateFormat
import java.util.Locale

class CustomEditText : EditText {

    /**
     * Only the listeners from createListeners call this, and those are attached only by setAction.
     * So no click does anything before setAction.
     */
    private lateinit var action: () -> Unit
    /**
     * Set only by the MetaTpl constructor. onCreateInputConnection reads it, so it must be set
     * before the field takes input.
     */
    lateinit var metaTpl: MetaTpl
    /**
     * Initialised only for DATE fields. Reading it for any other type throws.
     */
    lateinit var dateEditParams: DateEditParams
        private set
    private val fieldProps = MessageFieldProps()
    private var barcode = false
    private var nonClickableField = false
    private var inputStyle = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    private var tabletMode = false


    /************************************ Initialization *************************************/

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, metaTpl: MetaTpl, tabletMode: Boolean) : super(context) {

        this.metaTpl = metaTpl
        this.tabletMode = tabletMode

        createTextFields(context)
    }


    /******************************** Private Methods ****************************************/


    // Sets up the EditText according to the received MetaTpl.
    private fun createTextFields(context: Context) {

        id = Helpers.generateViewId()
        hint = metaTpl.description
        background = resources.getDrawable(R.drawable.button)
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#ffffff"))
        isSingleLine = true

        // Limits the text length, except for date fields.
        if (metaTpl.metaInputType != MetaTplInputType.DATE) {
            // Date fields skip the length limit because their text comes from the formatter, not
            // from typing.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(metaTpl.length))
        } else {
            // In case of Date Edit Text.
            dateEditParams = DateEditParams(id, metaTpl.dateFormat, metaTpl.description,
                    context)
        }

        setTypeDifferences(context)

        // Sets default params for different layouts.
        setLayoutParams(metaTpl.metaInputType == MetaTplInputType.NOTES)
    }


    // Sets different types of EditText's.
    private fun setTypeDifferences(context: Context) {

        // If user specified a Cap Type in the MetaTpl, will add it to EditText style.
        metaTpl.capType?.let { inputStyle = inputStyle or it }

        // Sets the different styles
        when (metaTpl.metaInputType) {

            MetaTplInputType.NUMBER -> inputStyle = inputStyle or InputType.TYPE_CLASS_PHONE

            MetaTplInputType.EMAIL -> inputStyle = inputStyle or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            MetaTplInputType.OWNER -> setText(SettingTool.getSetting(context, "CreatedBy"))

            MetaTplInputType.NOTES -> {
                // Replaces inputStyle rather than adding to it, so capType and the no-suggestions
                // flag are dropped for notes.
                inputStyle = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                isSingleLine = false
                setPadding(Utils.dpToPx(context, 18f), Utils.dpToPx(context, 8f), Utils.dpToPx(context, 15f),
                        Utils.dpToPx(context, 8f))

                fieldProps.setMessageFieldProps(this)
            }


            // 0 is TYPE_NULL, the same value set while the tips dialog is open.
            MetaTplInputType.DATE -> inputStyle = 0  // Date fields get no keyboard input.

            MetaTplInputType.BARCODE, MetaTplInputType.BARCODE_REGN -> {

                barcode = true
                nonClickableField = true

                // Prepares content inside the drawable (by scaling bitmap image).
                val drawableSize = scaleBarcodeIconSize(24f, tabletMode)
                val drawableSizePx = Utils.dpToPx(context, drawableSize)
                val imageBitmap = (resources.getDrawable(R.drawable.ic_barcode_white) as BitmapDrawable).bitmap
                var newDrawable: Drawable = BitmapDrawable(resources, Bitmap.createScaledBitmap(imageBitmap, drawableSizePx,
                        drawableSizePx, true))
                newDrawable.setBounds(0, 0, drawableSizePx, drawableSizePx)

                // Adds paddings.
                val paddings = Utils.dpToPx(context, 10f)
                // Negative padding equal to the icon width plus the 10dp gap, so the text is not
                // pushed left by the barcode icon.
                compoundDrawablePadding = -paddings - drawableSizePx

                // Adds the drawable at the right side of the EditText.
                setCompoundDrawables(null, null, newDrawable, null)

                // Defines a specific padding to the right side of the EditText.
                setPadding(0, 0, paddings, 0)

            }

            else -> {}
        }

        // Applied after the when block so every branch's flags take effect together. OWNER has
        // already filled its text.
        inputType = inputStyle
        tipsListener()
    }


    // Shows Done on keyboard instead of Enter key for multiline text fields.
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        if (metaTpl.metaInputType == MetaTplInputType.NOTES) {
            // Multi-line fields set IME_FLAG_NO_ENTER_ACTION by default. Clearing it lets the
            // keyboard show its action key.
            outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        }
        return connection
    }


    // This is the method that listens to an EditText
    // that has tips/advices. If the field contains tips,
    // an AlertDialog will be display.
    private fun tipsListener() {

        if (metaTpl.tips.isNotEmpty()) {
            onFocusChangeListener = OnFocusChangeListener(fun(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    // TYPE_NULL stops the keyboard from opening while the tips dialog is shown.
                    // The dialog callbacks, including cancel, restore inputStyle.
                    inputType = InputType.TYPE_NULL
                    hideKeyboard()
                    showDialog()
                }

            })
        }
    }


    // Creates and shows AlertDialog.
    private fun showDialog() {

        val arrayAdapter = ArrayAdapter<String>(context,
                com.valraria.weestimate.main.R.layout.est_edit_text_list_item)
        for (s in metaTpl.tips) arrayAdapter.add(s)

        AlertDialog.Builder(context).setTitle(context.getString(com.valraria.weestimate.main.R.string.tips_title))
                .setNegativeButton(android.R.string.cancel, { d, which ->
                    d.dismiss()
                    inputType = inputStyle
                    showKeyboard()
                }).setAdapter(arrayAdapter, { d, which ->

                    val option = arrayAdapter.getItem(which)
                    inputType = inputStyle
                    // "Free Text" is matched literally. It opens the keyboard for typing instead
                    // of being inserted as text.
                    if (option == "Free Text") {
                        showKeyboard()
                    } else {
                        setText(option)
                    }
                }).setOnCancelListener { inputType = inputStyle }.show()
    }


    // This function set default params for different Layouts.
    private fun setLayoutParams(isNotesField: Boolean) {

        if (tabletMode) {

            val defaultSize = if (isNotesField) VIEW_TABLET_NOTES_HEIGHT else VIEW_TABLET_HEIGHT
            val viewSize = Utils.dpToPx(context, defaultSize.toFloat())
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    viewSize)
            layoutParams.setMargins(0, 0, 0, Utils.dpToPx(context, 10f))
            setLayoutParams(layoutParams)
            textSize = 20f
        } else {    // non-tablet mode

            val defaultSize = if (isNotesField) VIEW_NOTES_HEIGHT else VIEW_HEIGHT
            val viewSize = Utils.dpToPx(context, defaultSize.toFloat())
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    viewSize)
            layoutParams.setMargins(0, 0, 0, Utils.dpToPx(context, 5f))
            setLayoutParams(layoutParams)
            textSize = 14f
        }
    }


    // Method that implements a listener to EditText's.
    private fun createListeners() {

        // Default
        setOnClickListener {

            standardAction()

        }

        // Replaces any tips focus listener set by tipsListener, because a view holds only one
        // focus listener.
        onFocusChangeListener = OnFocusChangeListener(fun(_: View, hasFocus: Boolean) {
            if (hasFocus) standardAction()
        })

        if (barcode) {
            setOnTouchListener(fun(_: View, event: MotionEvent): Boolean {

                // Counts only a finger lift over the right compound drawable, which is the barcode
                // icon set in setTypeDifferences. The tap's X within this view is compared against
                // the view's width minus the icon width.
                if (event.action == MotionEvent.ACTION_UP && event.x >= width - compoundDrawables[2].bounds.width()) {

                    hideKeyboard()
                    action()
                    // Locks the field again after the scan action. Only openBarcodeByClick unlocks
                    // it.
                    nonClickableField = true
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                }

                // Returns false so normal touch handling, including the click and focus listeners,
                // still runs.
                return false
            })
        }
    }

    private fun standardAction() {

        // Barcode fields run the action once and then lock. Other fields never set
        // nonClickableField, so they run it on every click or focus.
        if (!nonClickableField) {

            if (barcode) {

                nonClickableField = true
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }

            action()
        }
    }

    /******************************** Public Methods ****************************************/


    // Sets the function to be executed when the EditText is clicked.
    fun setAction(action: () -> Unit) {
        this.action = action
        createListeners()
    }


    // Makes the next click run the barcode action again.
    fun openBarcodeByClick() {
        // TYPE_NULL keeps the keyboard hidden so the next click goes to the barcode action.
        inputType = InputType.TYPE_NULL
        nonClickableField = false
    }


    // Hides soft keyboard.
    fun hideKeyboard() {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(windowToken, 0)
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        }
    }


    // Shows the keyboard.
    fun showKeyboard() {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            // Puts the cursor at the end of the existing text.
            setSelection(text.length)
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        }
    }


    // Scales the barcode icon in tablet mode by the ratio of tablet to normal field height.
    private fun scaleBarcodeIconSize(dp: Float, isTablet: Boolean): Float {
        // For example, 24dp becomes 42dp on tablets.
        return if (isTablet) dp * VIEW_TABLET_HEIGHT / VIEW_HEIGHT else dp
    }


    /******************************** Inner Class ****************************************/


    // Specific class for the Date EditText.
    inner class DateEditParams {

        var id: Int = 0
        var onlyDate: Boolean = false
        var formatter: SimpleDateFormat

        // Holds the formatter for the date format of the field.
        internal constructor(id: Int, dateFormat: String, fieldDesc: String, context: Context) {

            this.id = id

            // Checks if Date field has time attached to it. For example:
            // MM/dd/yyyy HH:mm:ss
            onlyDate = !dateFormat.toLowerCase(Locale.US).contains("HH".toLowerCase(Locale.US))

            try {
                // Uses the format of the field.
                formatter = SimpleDateFormat(dateFormat, Locale.US)
            } catch (ex: Exception) {
                // If the format is invalid, defaults to a standard format [ dd-MM-yyyy ]
                formatter = SimpleDateFormat("dd-MM-yyyy", Locale.US)
                // Uses the outer view's context rather than the constructor parameter.
                ExceptionHandler.sendException(this@CustomEditText.context, ex)
                // The context passed in must be an Activity, or this cast throws.
                GenHelpers.showErrorAlert(context as Activity, "Can't set date format of field: $fieldDesc")
            }

        }
    }

    companion object {

        // Default height for the different layout modes.
        const val VIEW_HEIGHT = 40
        const val VIEW_NOTES_HEIGHT = 65
        const val VIEW_TABLET_HEIGHT = 70
        const val VIEW_TABLET_NOTES_HEIGHT = 100
    }
}
