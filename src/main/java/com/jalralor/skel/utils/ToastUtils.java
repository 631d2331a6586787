/*
 * Shows short, centered toasts made of an icon and a message from one custom layout. The layout is
 * inflated once and cached in sToastView, and every toast reuses that view after updating its text
 * and image. Display work is posted through App.get().runOnUiThread, so callers may invoke it from
 * any thread. The int overloads resolve a string resource first, and the success and failure
 * variants supply fixed drawables.
 */
package com.jalralor.skel.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralor.skel.R;
import com.jalralor.skel.app.App;

public class ToastUtils {

    private static View sToastView = null;

    private static View getToastView() {
        if (sToastView == null) {
            LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root element's layout params are not applied.
            sToastView = inflater.inflate(R.layout.view_common_toast, null);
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
                // The text and icon are set on the shared view at each call, so the view shows the
                // latest message.
                getTextView().setText(msg);
                getImageView().setImageResource(icon);
                toast.show();
            }
        });
    }

    public static void showToast(int icon, int resId) {
        showToast(icon, App.get().getResources().getString(resId));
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

    public static void showTestToast(Object object) {
        // Uses the platform default toast rather than the custom view; the string concatenation
        // turns null into "null".
        Toast.makeText(App.get(), "" + object, Toast.LENGTH_SHORT).show();
    }

}
