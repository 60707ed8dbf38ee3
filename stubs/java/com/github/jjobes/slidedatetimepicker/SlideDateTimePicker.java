// A stand-in for SlideDateTimePicker (com.github.jjobes:slidedatetimepicker), because that library
// is not served by the registries here. Written from the app's calls: a dialog with a date picker
// and a time picker that hands the picked date and time to the listener on OK.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    public static final String TAG = "tagSlideDateTimeDialogFragment";

    private final FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    private boolean mIs24HourTime;

    public SlideDateTimePicker(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * The library throws NullPointerException when no listener is set, but this shows the dialog
     * anyway, and OK then does nothing.
     */
    public void show() {
        PickerDialogFragment fragment = new PickerDialogFragment();
        fragment.listener = mListener;
        fragment.initialDate = mInitialDate != null ? mInitialDate : new Date();
        fragment.is24HourTime = mIs24HourTime;
        fragment.show(mFragmentManager, TAG);
    }

    public static class Builder {
        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fm) {
            picker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.mInitialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.mIs24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    public static class PickerDialogFragment extends DialogFragment {
        SlideDateTimeListener listener;
        Date initialDate = new Date();
        boolean is24HourTime;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(initialDate);

            final DatePicker datePicker = new DatePicker(requireContext());
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
            final TimePicker timePicker = new TimePicker(requireContext());
            timePicker.setIs24HourView(is24HourTime);
            timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(cal.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(requireContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);

            // Cancel only closes the dialog here, while the library also calls the listener's
            // onDateTimeCancel.
            return new AlertDialog.Builder(requireContext())
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        if (listener != null) {
                            listener.onDateTimeSet(picked.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
