/*
 * Wraps one Button from the widget_button layout and exposes chained setters for its label and
 * click listener.
 */
package com.jalralor.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class ButtonWidget extends Widget<ButtonWidget> {

    private Button mButton;

    public ButtonWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        content(R.layout.widget_button);

        // Null when the layout lacks this id, and the setters below then do nothing.
        mButton = (Button) findViewById(R.id.button);
    }

    public ButtonWidget text(CharSequence title) {
        if (null != mButton) {
            mButton.setText(title);
        }
        return this;
    }

    public ButtonWidget click(View.OnClickListener listener) {
        if (null != mButton) {
            mButton.setOnClickListener(listener);
        }
        return this;
    }

}
