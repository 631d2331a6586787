// Stand-in for DateTimePicker's com.fourmob.datetimepicker.date.DatePickerDialog (the library is
// not served here). Written from this app's caller (snacks.utils.DateTimeUtils); the picking is
// done by the platform's android.app.DatePickerDialog.
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A dialog fragment in which the user picks a date; the date is reported to the
 * {@link OnDateSetListener} when the user confirms.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /**
         * @param month 0-based, as in {@link Calendar#MONTH}
         */
        void onDateSet(DatePickerDialog dialog, int year, int month, int day);
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinYear;
    private int mMaxYear;
    private boolean mHasYearRange;

    public DatePickerDialog() {
    }

    /**
     * @param month   0-based, as in {@link Calendar#MONTH}
     * @param vibrate whether picking gives haptic feedback; the stand-in gives none
     */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month,
            int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.mYear = year;
        dialog.mMonth = month;
        dialog.mDay = day;
        return dialog;
    }

    /** Only dates from 1 January of minYear to 31 December of maxYear can be picked. */
    public void setYearRange(int minYear, int maxYear) {
        // The library throws IllegalArgumentException when maxYear is not above minYear; this stub
        // accepts any pair.
        mMinYear = minYear;
        mMaxYear = maxYear;
        mHasYearRange = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;
                        if (mListener != null) {
                            mListener.onDateSet(DatePickerDialog.this, year, month, day);
                        }
                    }
                }, mYear, mMonth, mDay);
        if (mHasYearRange) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(mMinYear, Calendar.JANUARY, 1);
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            calendar.clear();
            calendar.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
        return dialog;
    }
}
