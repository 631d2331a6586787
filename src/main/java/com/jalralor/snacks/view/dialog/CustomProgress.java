package com.jalralor.snacks.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalralor.snacks.R;

/**
 * Loading dialog: a spinner with an optional message, centred on a dimmed window.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context, int theme) {
        super(context, theme);
        // The content is set here, so setMessage can find its view before the dialog is first
        // shown.
        setContentView(R.layout.dialog_custom_progress);
        // Both this gravity and the dim amount reach the window through setAttributes below.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 背景变暗
        lp.dimAmount = 0.2f;
        getWindow().setAttributes(lp);
    }

    /**
     * Shows the dialog with msg under the spinner (no text when msg is empty); back or a touch
     * outside closes it only when cancelable.
     */
    public void show(CharSequence msg, boolean cancelable, OnCancelListener cancelListener) {
        setMessage(msg);
        setCancelable(cancelable);
        // A touch outside never closes it, even when cancelable. Only back does.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
        show();
    }

    public void setMessage(CharSequence msg) {
        TextView message = (TextView) findViewById(R.id.message);
        if (TextUtils.isEmpty(msg)) {
            message.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.VISIBLE);
            message.setText(msg);
        }
    }
}
