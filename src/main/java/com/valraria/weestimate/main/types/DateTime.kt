/*
 * Wraps a Date together with a Calendar set from it, so date fields can be read, and formats and
 * parses dates with SimpleDateFormat under Locale.US. The Context is kept for the format helpers,
 * which report failures through ExceptionHandler and then fall back: formatting falls back to the
 * dd-MM-yyyy pattern and parsing to the current time.
 */
package com.valraria.weestimate.main.types

import android.content.Context
import com.valraria.weestimate.main.core.ExceptionHandler
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateTime {

    //object
    val mContext: Context

    //vars
    val date: Date
    /**
     * Created by Calendar.getInstance, so the field getters below read values in the device's
     * default time zone.
     */
    private var calendar: Calendar

    val year: Int
        get() = calendar.get(Calendar.YEAR)

    /**
     * Zero-based like Calendar.MONTH, so January is 0.
     */
    val monthOfYear: Int
        get() = calendar.get(Calendar.MONTH)

    val dayOfMonth: Int
        get() = calendar.get(Calendar.DAY_OF_MONTH)

    val hourOfDay: Int
        get() = calendar.get(Calendar.HOUR_OF_DAY)

    val minuteOfHour: Int
        get() = calendar.get(Calendar.MINUTE)

    val secondOfMinute: Int
        get() = calendar.get(Calendar.SECOND)

    @JvmOverloads
    constructor(context: Context, date: Date = Date()) {
        mContext = context
        this.date = date

        calendar = Calendar.getInstance()
        calendar.time = date
    }

    @JvmOverloads
    constructor(context: Context, year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int = 0, minuteOfHour: Int = 0, secondOfMinute:Int = 0) {
        mContext = context

        calendar = Calendar.getInstance()
        // Calendar.set with year through second; monthOfYear must be zero-based, so passing 0
        // means January.
        calendar[year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour] = secondOfMinute
        date = calendar.time
    }

    fun getStringDate(metaTpl: MetaTpl): String = getStringFromDate(mContext, date, dateFormat = metaTpl.dateFormat)
    fun getStringDate(dateFormat: String): String = getStringFromDate(mContext, date, dateFormat = dateFormat)

    companion object {
        const val DEFAULT_DATE_FORMAT = "dd-MM-yyyy"
        const val TIME_MARK = "HH"

        // True when the pattern has no "hh" in any case; "dd-MM-yyyy" gives true and "dd-MM-yyyy
        // HH:mm" gives false, and lowercasing means a 12-hour "hh" also counts as time.
        fun hasOnlyDate(dateFormat: String): Boolean {
            return !dateFormat.toLowerCase(Locale.US).contains(TIME_MARK.toLowerCase(
                Locale.US))
        }

        fun getStringFromDate(context: Context, date: Date, dateFormat: String): String{
            return try {
                  // An invalid pattern throws here and sends control to the fallback format.
                  SimpleDateFormat(dateFormat, Locale.US).format(date)
            }
            catch (e: Exception){
                ExceptionHandler.sendException(context, e)
                SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US).format(date)
            }
        }

        fun getDateFromString(context: Context, stringDate: String, metaTpl: MetaTpl): Date = getDateFromString(context, stringDate, dateFormat = metaTpl.dateFormat)

        private fun getDateFromString(context: Context, stringDate: String, dateFormat: String): Date{
            return try {
                // A null parse result and an unparseable string both end as the current time, so
                // callers cannot tell bad input from the present.
                SimpleDateFormat(dateFormat, Locale.US).parse(stringDate) ?: Date()
            }
            catch (e: Exception){
                ExceptionHandler.sendException(context, e)
                Date()
            }
        }
    }


}
