/*
 * Base class for support-library dialogs. It logs each lifecycle callback with the class name and
 * hash code, and registers with the event bus from attach to detach. It also drops the title bar,
 * applies app fonts to the created view and caps the dialog width when the dialog starts. The show
 * overloads add it to a fragment manager under a tag equal to the subclass's simple name.
 */
package com.jalralor.skel.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.Constants;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.utils.Logger;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Maximum layout width of the dialog by dp.
     * The actual width of this dialog can be smaller if screen space is not enough.
     */
    public static final int MAX_DIALOG_WIDTH_IN_DP = 320;

    /**
     * Maximum layout height of the dialog by dp.
     * The actual height of this dialog can be smaller if screen space is not enough.
     */
    public static final int MAX_DIALOG_HEIGHT_IN_DP = 400;

    /**
     * Evaluated per instance, so each subclass shows under its own simple name. Two dialogs of the
     * same subclass share a tag.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifeCycleLog("onAttach");

        // Pairs with the unregister in onDetach, so events reach the dialog only while it is
        // attached.
        EventBusUtils.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifeCycleLog("onCreate");

        // A theme of 0 keeps the default dialog theme for this style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lifeCycleLog("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifeCycleLog("onViewCreated");

        FontUtils.applyTo(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lifeCycleLog("onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        lifeCycleLog("onViewStateRestored");
    }

    @Override
    public void onStart() {
        super.onStart();
        lifeCycleLog("onStart");

        // Null when no dialog was created, and then the sizing is skipped.
        if (getDialog() != null) {
            // Limit maximum dialog size
            int width = Math.min(Res.getDisplayMetrics().widthPixels,
                    Dimen.dp2pixel(MAX_DIALOG_WIDTH_IN_DP));
            int height =
                    ViewGroup.LayoutParams.WRAP_CONTENT; // ViewGroup.LayoutParams.WRAP_CONTENT for variant height support

            // Example: if dp2pixel(320) returns 640 and the screen is 480 pixels wide, width is
            // min(480, 640) = 480. Height wraps content, so MAX_DIALOG_HEIGHT_IN_DP is not applied
            // here.
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lifeCycleLog("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifeCycleLog("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        lifeCycleLog("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifeCycleLog("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifeCycleLog("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lifeCycleLog("onDetach");

        EventBusUtils.unregister(this);
    }

    /**
     * Shows the dialog on the activity in front.
     */
    public void show() {
        // Uses whatever activity the stack helper reports as current. A null activity or one that
        // is not a FragmentActivity throws IllegalArgumentException.
        show(BaseActivity.ActivityStackControlUtil.getCurrentActivity());
    }

    public void show(Fragment fragment) {
        // A null fragment makes this a no-op.
        if (fragment != null) {
            show(fragment.getFragmentManager(), TAG);
        }
    }

    public void show(Activity activity) {
        if (activity instanceof FragmentActivity) {
            show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
        } else {
            throw new IllegalArgumentException("Must be subclass of FragmentActivity");
        }
    }

    private void lifeCycleLog(String event) {
        // %n starts the entry on a new line, and %x prints the hash code in hex so separate
        // instances can be told apart.
        Logger.d(Constants.LIFECYCLE_TAG, "%n     ---- %s@0x%x %s ----", getClass().getSimpleName(), hashCode(), event);
    }
}
