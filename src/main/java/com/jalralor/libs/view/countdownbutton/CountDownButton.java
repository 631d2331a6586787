package com.jalralor.libs.view.countdownbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get SMS code" button: startCountDown disables it and shows the seconds left until a new
 * code may be asked for; when they run out, or on stopCountDown, it is enabled again with its
 * own text back. Both may be called from any thread.
 */
public class CountDownButton extends Button {
    private static final int COUNTDOWN_TIME = 60;
    private static final int COUNTDOWN_INTERVAL = 1000;

    private int mSecondsLeft = 0;
    private CharSequence mText;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the count and then decrements it, so a start at 60 shows 60 down to 1, one a second,
     * and restores the button on the tick after 1.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft > 0) {
                setText(String.format("%d秒后重新获取", mSecondsLeft));
                mSecondsLeft--;
                postDelayed(mTick, COUNTDOWN_INTERVAL);
            } else {
                setEnabled(true);
                setText(mText);
            }
        }
    };

    public void startCountDown() {
        // Posted so that the button's state changes on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Removing the pending tick first keeps two tick chains from running at once.
                removeCallbacks(mTick);
                // A restart while counting keeps the text saved by the first start.
                if (mSecondsLeft <= 0) {
                    mText = getText();
                }
                setEnabled(false);
                mSecondsLeft = COUNTDOWN_TIME;
                mTick.run();
            }
        });
    }

    public void stopCountDown() {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(mTick);
                // With no countdown running nothing changes, so mText, which may still be unset,
                // is never applied.
                if (mSecondsLeft > 0) {
                    mSecondsLeft = 0;
                    // A tick with zero left re-enables the button and restores the saved text.
                    mTick.run();
                }
            }
        });
    }
}
