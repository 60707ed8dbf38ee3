// A stand-in for SlideDateTimePicker's listener (com.github.jjobes:slidedatetimepicker), because
// that library is not served by the registries here. Only the member the app calls.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/**
 * Receives the date and time picked in a SlideDateTimePicker.
 */
public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);
}
