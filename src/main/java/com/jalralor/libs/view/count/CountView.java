/*
 * A horizontal counter widget that inflates a layout with a number label and plus/minus buttons,
 * keeps a non-negative count and shows it as text. Button clicks and setCount both change the
 * count, then notify the optional listener and refresh the label. A flag tells the listener
 * whether a click caused the change. setEditable and setIncreaseDisabled only change which buttons
 * are visible.
 */
package com.jalralor.libs.view.count;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CountView extends LinearLayout {

    private TextView mTvCount;
    private View mBtnPlus;
    private View mBtnMinus;
    private CountChangedListener mCountChangedListener;
    private boolean             mEditable        = true;

    /**
     * Kept at zero or above by setCount and the minus button; it starts at 0, so the label reads
     * "0" right after inflation.
     */
    private int                 mCount           = 0;

    public CountView(Context context) {
        super(context);
        initView(context);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Set the count number
     * 
     * @param count
     *            >=0
     */
    public void setCount(int count) {
        // Negative input is clamped, so setCount(-3) stores and shows 0.
        mCount = count < 0 ? 0 : count;
        // Programmatic changes report isChangedByUser as false, and the listener is called even
        // when the value is unchanged.
        notifyCountChanged(false);
        updateView();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        if (editable) {
            mBtnPlus.setVisibility(View.VISIBLE);
            mBtnMinus.setVisibility(View.VISIBLE);
        } else {
            mBtnPlus.setVisibility(View.GONE);
            mBtnMinus.setVisibility(View.GONE);
        }
    }

    public void setIncreaseDisabled() {
        if (mEditable) {
            // INVISIBLE keeps the button's space in the row. When not editable, both buttons are
            // already GONE, so this one stays GONE. A later setEditable(true) makes it visible
            // again.
            mBtnPlus.setVisibility(View.INVISIBLE);
        } else {
            mBtnPlus.setVisibility(View.GONE);
        }
    }

    public void setOnCountChangedListener(CountChangedListener listener) {
        mCountChangedListener = listener;
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(context, R.layout.view_count, this);
        mTvCount = (TextView) findViewById(R.id.text);

        mBtnPlus = findViewById(R.id.btn_plus);
        mBtnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ++mCount;
                notifyCountChanged(true);
                updateView();
            }
        });

        mBtnMinus = findViewById(R.id.btn_minus);
        mBtnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 a click does nothing: there is no decrement and no listener call.
                if (mCount > 0) {
                    --mCount;
                    notifyCountChanged(true);
                    updateView();
                }
            }
        });

        updateView();
    }

    private void updateView() {
        mTvCount.setText(String.valueOf(mCount));
    }

    private void notifyCountChanged(boolean isChangedByUser) {
        if (mCountChangedListener != null) {
            mCountChangedListener.onCountChanged(this, mCount, isChangedByUser);
        }
    }

    public static interface CountChangedListener {
        void onCountChanged(CountView countView, int after, boolean isChangedByUser);
    }

}
