/*
 * Shows a message with a single button, an optional title and a close view, in a window 80% as
 * wide as the screen. The constructors only store the texts. onCreate inflates dialog_my2, hides
 * the title when there is none, fills in the rest and sizes the window. Both clickable views
 * dispatch on their id to the ClickListenerInterface given to setClicklistener.
 */
package com.jalralor.snacks.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalralor.snacks.R;

/**
 * A notice with one button and an optional title. The button reports doConfirm and the close mark
 * doCancel through ClickListenerInterface; closing the dialog is up to the listener.
 */
public class MyDialog2 extends Dialog {

    /**
     * Kept so onCreate can read the display metrics when it sizes the window.
     */
    private Context context;
    private String title;
    private String message;
    private String buttonText;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    public MyDialog2(Context context, String message, String buttonText) {
        // Passes a null title, which makes onCreate hide the title view.
        this(context, null, message, buttonText);
    }

    public MyDialog2(Context context, String title, String message, String buttonText) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my2);

        TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
        TextView tvMessage = (TextView) findViewById(R.id.dialog_message);
        TextView tvConfirm = (TextView) findViewById(R.id.dialog_confirm);
        View close = findViewById(R.id.dialog_close);

        // A null or empty title removes the title view from the layout with GONE, so it takes no
        // space.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        tvConfirm.setText(buttonText);

        tvConfirm.setOnClickListener(new ClickListener());
        // The close view gets its own listener instance; both dispatch on the view id.
        close.setOnClickListener(new ClickListener());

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
            } else if (id == R.id.dialog_close) {
                clickListenerInterface.doCancel();
            }
        }
    }
}
