// Stand-in for DateTimePicker's com.sleepbot.datetimepicker.time.TimePickerDialog (the library is
// not served here). Written from this app's caller (snacks.utils.DateTimeUtils).
package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment in which the user picks a time of day; the time is reported to the
 * {@link OnTimeSetListener} when the user confirms.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        /**
         * @param view      the view the time was picked in
         * @param hourOfDay 0-23
         */
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;
    private int mHourOfDay;
    private int mMinute;
    private boolean mIs24HourMode;

    public TimePickerDialog() {
    }

    /**
     * @param vibrate whether picking gives haptic feedback; the stand-in gives none
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay,
            int minute, boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mListener = listener;
        dialog.mHourOfDay = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This stub shows a platform AlertDialog with OK and Cancel, where the library draws its
        // own layout with a Done button.
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setTime(mHourOfDay, mMinute, mIs24HourMode);
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHourOfDay = picker.getHours();
                        mMinute = picker.getMinutes();
                        if (mListener != null) {
                            mListener.onTimeSet(picker, mHourOfDay, mMinute);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
