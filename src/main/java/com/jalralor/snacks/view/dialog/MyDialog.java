/*
 * Shows a message with a confirm and a cancel button in a window 80% as wide as the screen, styled
 * by R.style.MyDialog. The constructor only stores the three texts. onCreate inflates dialog_my,
 * fills in the texts and sizes the window. Both buttons get a listener that dispatches on the
 * clicked view's id to the ClickListenerInterface given to setClicklistener.
 */
package com.jalralor.snacks.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalralor.snacks.R;

/**
 * A question with a confirm and a cancel button. The buttons only report the click through
 * ClickListenerInterface; closing the dialog is up to the listener.
 */
public class MyDialog extends Dialog {

    /**
     * Kept so onCreate can read the display metrics when it sizes the window.
     */
    private Context context;
    private String message;
    private String confirmButtonText;
    private String cancelButtonText;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    /**
     * The texts reach the views only in onCreate, not here.
     */
    public MyDialog(Context context, String message, String confirmButtonText, String cancelButtonText) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.message = message;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my);

        TextView tvMessage = (TextView) findViewById(R.id.dialog_message);
        TextView tvConfirm = (TextView) findViewById(R.id.dialog_confirm);
        TextView tvCancel = (TextView) findViewById(R.id.dialog_cancel);

        tvMessage.setText(message);
        tvConfirm.setText(confirmButtonText);
        tvCancel.setText(cancelButtonText);

        // Two listener instances, but each dispatches on the view id, so either would serve both
        // buttons.
        tvConfirm.setOnClickListener(new ClickListener());
        tvCancel.setOnClickListener(new ClickListener());

        // 宽度为屏幕宽度的 0.8
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen gives a width of 864; the cast truncates any fraction.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
    }

    /**
     * The field is read at click time, so the listener can be set before or after the dialog is
     * shown.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With no listener set, taps do nothing and the dialog stays open.
            if (clickListenerInterface == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.dialog_confirm) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.dialog_cancel) {
                clickListenerInterface.doCancel();
            }
        }
    }
}
