// Stand-in for DateTimePicker's com.sleepbot.datetimepicker.time.RadialPickerLayout (the library is
// not served here). Written from this app's caller (snacks.utils.DateTimeUtils), which receives
// it in TimePickerDialog.OnTimeSetListener; it holds the platform's android.widget.TimePicker.
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The view of a {@link TimePickerDialog} in which the hour and minute are picked.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        // Unlike the library's own clock-face view, this stub holds the platform TimePicker and
        // shows that instead.
        mTimePicker = new TimePicker(context);
        addView(mTimePicker, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    // getCurrentHour/setCurrentHour: TimePicker's getHour/setHour need API 23, the app runs from 14.
    @SuppressWarnings("deprecation")
    void setTime(int hourOfDay, int minute, boolean is24HourMode) {
        mTimePicker.setIs24HourView(is24HourMode);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
    }

    /** The picked hour of the day, 0-23. */
    @SuppressWarnings("deprecation")
    int getHours() {
        return mTimePicker.getCurrentHour();
    }

    @SuppressWarnings("deprecation")
    int getMinutes() {
        return mTimePicker.getCurrentMinute();
    }
}
