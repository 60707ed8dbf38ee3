/*
 * newInstance stores the initial date as milliseconds, together with the mode, in the fragment's
 * arguments. The caller sets the listener before showing the dialog. onCreateDialog rebuilds the
 * initial date in the default calendar, seeds a DatePicker and a 24-hour TimePicker from it, and
 * shows them as ViewPager pages. In BOTH mode, tabs switch between the two pages. OK reads both
 * pickers into a DateTime for the listener; Cancel returns nothing.
 */
package com.valraria.weestimate.main.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import com.valraria.weestimate.main.databinding.DialogDateTimeBinding
import com.valraria.weestimate.main.types.DateTime
import java.util.Calendar
import java.util.Date

/**
 * Dialog that picks a date, or a date and a time on two tabs, and hands the result to the listener
 * on OK.
 */
class DateTimePicker : DialogFragment() {

    /**
     * DATE gives one page and hides the tabs. BOTH adds the time page and the tabs.
     */
    enum class DateTimeType { DATE, BOTH }

    private var mListener: ((DateTime) -> Unit)? = null

    companion object {
        private const val ARG_INIT_DATE = "init_date"
        private const val ARG_TYPE = "date_time_type"

        /**
         * Only arguments built here satisfy onCreateDialog: it casts ARG_TYPE to DateTimeType and
         * reads ARG_INIT_DATE as a long.
         */
        fun newInstance(initDate: Date, type: DateTimeType): DateTimePicker {
            val picker = DateTimePicker()
            val args = Bundle()
            args.putLong(ARG_INIT_DATE, initDate.time)
            args.putSerializable(ARG_TYPE, type)
            picker.arguments = args
            return picker
        }
    }

    /**
     * Call this before the dialog is created; onCreate dismisses a picker that has no listener.
     */
    fun setOnDateTimeSetListener(listener: (DateTime) -> Unit) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener belongs to the activity that showed the picker. One that the system
        // re-creates (the activity recreated) has none, so it closes rather than offer an OK that
        // would drop the choice.
        if (mListener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val type = args.getSerializable(ARG_TYPE) as DateTimeType
        val cal = Calendar.getInstance()
        cal.time = Date(args.getLong(ARG_INIT_DATE))

        val bind = DialogDateTimeBinding.inflate(requireActivity().layoutInflater)
        // Calendar.MONTH is zero-based, as DatePicker expects, so March is passed as 2. DateTime
        // later receives the picker's zero-based month in the same way.
        bind.datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null)
        bind.timePicker.setIs24HourView(true)
        // HOUR_OF_DAY runs from 0 to 23, matching the 24-hour view. For example, 3 PM sets the
        // hour to 15.
        bind.timePicker.hour = cal.get(Calendar.HOUR_OF_DAY)
        bind.timePicker.minute = cal.get(Calendar.MINUTE)

        // The pages are the pickers the layout already holds inside the pager.
        val pages = if (type == DateTimeType.DATE) listOf<View>(bind.datePicker) else listOf(bind.datePicker, bind.timePicker)
        // In DATE mode the time picker is hidden as well as left out of the pages. OK then ignores
        // its value.
        if (type == DateTimeType.DATE) {
            bind.timePicker.visibility = View.GONE
            bind.layoutTab.visibility = View.GONE
        }
        // The adapter hands back views that are already in the layout instead of adding them to
        // the container. destroyItem does nothing, so the pickers and their values stay in place.
        // Each view is its own page key, so isViewFromObject compares by identity.
        bind.viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position]
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
            // The tabs read these titles; they are visible only in BOTH mode.
            override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Date" else "Time"
        }
        bind.layoutTab.setupWithViewPager(bind.viewPager)

        return AlertDialog.Builder(requireContext())
            .setView(bind.root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val dp = bind.datePicker
                // DATE mode builds a DateTime from the date alone, while BOTH adds the hour and
                // minute.
                val dateTime = if (type == DateTimeType.DATE)
                    DateTime(requireContext(), dp.year, dp.month, dp.dayOfMonth)
                else
                    DateTime(requireContext(), dp.year, dp.month, dp.dayOfMonth, bind.timePicker.hour, bind.timePicker.minute)
                // If no listener is set, the choice is dropped.
                mListener?.invoke(dateTime)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
