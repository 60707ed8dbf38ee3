/*
 * Opens a date or date-time picker dialog fragment for an activity and passes the chosen DateTime
 * to a callback; instances come only from make, and show replaces any picker already open under
 * the same tag.
 */
package com.valraria.weestimate.main.ui

import android.app.DatePickerDialog
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.types.DateTime
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker
import java.util.Calendar
import java.util.Date

/**
 * The constructor is private so callers go through make; all four values are fixed for the
 * picker's lifetime.
 */
class SimpleDateTimePicker private constructor(
        private val mContext: AppCompatActivity,
        private val mInitDate: Date,
        private val mDateTimeType: DateTimePicker.DateTimeType,
        private val mListener: (DateTime) -> Unit) {

    companion object {
        fun make(context: AppCompatActivity, initDate: Date, dateTimeType: DateTimePicker.DateTimeType,
                 listener: (DateTime) -> Unit): SimpleDateTimePicker {
            return SimpleDateTimePicker(context, initDate, dateTimeType, listener)
        }
    }

    fun show() {
        showNewDatePicker()
    }

    private fun showNewDatePicker() {
        // An earlier picker under the fragDateTime tag is removed in the same transaction, so
        // repeated show calls do not stack pickers.
        val transaction = mContext.supportFragmentManager.beginTransaction()
        val prev = mContext.supportFragmentManager
                .findFragmentByTag("fragDateTime")
        if (prev != null) {
            transaction.remove(prev)
        }
        // The transaction is put on the back stack before show commits it, so it can be popped
        // later like any other entry.
        transaction.addToBackStack(null)

        val picker = DateTimePicker.newInstance(mInitDate, mDateTimeType)
        // The listener is passed straight through, so the callback gets exactly the DateTime that
        // DateTimePicker reports.
        picker.setOnDateTimeSetListener(mListener)
        picker.show(transaction, "fragDateTime")
    }

    private fun showOldDatePicker() {
        if (mDateTimeType == DateTimePicker.DateTimeType.DATE) {
            val calInit = Calendar.getInstance()
            calInit.time = mInitDate
            DatePickerDialog(
                    mContext,
                    { _, year, monthOfYear, dayOfMonth ->
                        val calDate = DateTime(mContext, year, monthOfYear, dayOfMonth)
                        mListener(calDate)
                    },
                    calInit.get(Calendar.YEAR),
                    calInit.get(Calendar.MONTH),
                    calInit.get(Calendar.DAY_OF_MONTH))
                    .show()
        } else {
            val listener = object : SlideDateTimeListener() {
                override fun onDateTimeSet(date: Date) {
                    mListener(DateTime(mContext, date))
                }
            }
            SlideDateTimePicker.Builder(mContext.supportFragmentManager)
                    .setListener(listener)
                    .setInitialDate(mInitDate)
                    .setIs24HourTime(true)
                    .build()
                    .show()
        }
    }
}
