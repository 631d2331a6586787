/*
 * Chains a date picker and a time picker to build one "yyyy-MM-dd HH:mm" string, and converts
 * between that format and epoch milliseconds. show opens the date dialog. onDateSet stores the
 * date part and opens the time dialog. onTimeSet appends the time and hands the result to the
 * callback.
 */
package com.jalralor.snacks.utils;

import android.support.v4.app.FragmentManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    TimePickerDialog mTimePickerDialog;
    DatePickerDialog mDatePickerDialog;

    SetDateTimeCallback mSetDateTime;
    /**
     * Holds the partial date text between the two dialogs, then the full date-time string passed
     * to the callback.
     */
    String mTime;

    private FragmentManager mFragmentManager;

    public DateTimeUtils(FragmentManager fm, SetDateTimeCallback setDateTimeCallback) {
        mFragmentManager = fm;
        mSetDateTime = setDateTimeCallback;
        // Both dialogs start on the date and time of construction, not of show().
        final Calendar calendar = Calendar.getInstance();
        mDatePickerDialog = DatePickerDialog.newInstance(DateTimeUtils.this, calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        mTimePickerDialog = TimePickerDialog.newInstance(DateTimeUtils.this, calendar.get(Calendar.HOUR_OF_DAY), calendar
                .get(Calendar.MINUTE), true, true);
        // The selectable years are limited to 1985 through 2028.
        mDatePickerDialog.setYearRange(1985, 2028);
    }

    public void show() {
        mDatePickerDialog.show(mFragmentManager, DATEPICKER_TAG);
    }

    public static interface SetDateTimeCallback {
        void onSet(String time);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // The picker's month is zero-based, so month 0 with day 7 formats as "-01-07"; the time
        // dialog is opened only from here, which enforces date-then-time order.
        mTime = String.format("%04d-%02d-%02d", year, (month + 1), day);
        mTimePickerDialog.show(mFragmentManager, TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hr, int min) {
        // Appends to the date from onDateSet, e.g. hr 9, min 5 gives "<date> 09:05", the same
        // pattern getLongtime parses.
        mTime = String.format("%s %02d:%02d", mTime, hr, min);

        if (mSetDateTime != null) {
            mSetDateTime.onSet(mTime);
        }
    }

    /**
     * Parses with the default time zone; on a ParseException the trace is printed and 0 is
     * returned.
     */
    public static long getLongtime(String userTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long l = 0l;
        try {
            l = sdf.parse(userTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Formats epoch milliseconds back into the "yyyy-MM-dd HH:mm" pattern used by getLongtime, in
     * the default time zone.
     */
    public static String getStringtime(long longTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        date.setTime(longTime);
        return formatter.format(date);
    }

}
