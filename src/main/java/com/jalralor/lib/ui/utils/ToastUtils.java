/*
 * Shows short, centered toasts built from one shared custom view that holds an icon and a text.
 * The view is inflated lazily on first use, gets fonts applied once and is reused by every toast.
 * Each call moves to the UI thread before filling in the text and icon and showing. The success
 * and failure variants only choose the icon drawable.
 */
package com.jalralor.lib.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.skel.utils.FontUtils;

public class ToastUtils {
    /**
     * Cached across calls, and each toast resets its text and icon, so showing a new toast changes
     * the view an earlier toast also holds.
     */
    private static View sToastView = null;

    private static View getToastView() {
        if (sToastView == null) {
            LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            sToastView = inflater.inflate(R.layout.view_common_toast, null);
            FontUtils.applyTo(sToastView);
        }
        return sToastView;
    }

    private static TextView getTextView() {
        return (TextView) getToastView().findViewById(R.id.ToastTextView);
    }

    private static ImageView getImageView() {
        return (ImageView) getToastView().findViewById(R.id.ToastImageView);
    }

    public static void showToast(final int icon, final CharSequence msg) {
        App.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(App.get());
                toast.setView(getToastView());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // Text and icon are set inside the Runnable because Android views may only be
                // touched on the UI thread.
                getTextView().setText(msg);
                getImageView().setImageResource(icon);
                toast.show();
            }
        });
    }

    public static void showToast(int icon, int resId) {
        Resources resources = App.get().getResources();
        showToast(icon, resources.getString(resId));
    }

    public static void showSuccessToast(int resId) {
        showToast(R.drawable.ic_toast_success, resId);
    }

    public static void showSuccessToast(CharSequence str) {
        showToast(R.drawable.ic_toast_success, str);
    }

    public static void showFailureToast(int resId) {
        showToast(R.drawable.ic_toast_failure, resId);
    }

    public static void showFailureToast(CharSequence str) {
        showToast(R.drawable.ic_toast_failure, str);
    }

    /**
     * Uses the platform toast instead of the shared view. The concatenation turns null into the
     * text null.
     */
    public static void showTestToast(Object object) {
        Toast.makeText(App.get(), object + "", Toast.LENGTH_SHORT).show();
    }
}
