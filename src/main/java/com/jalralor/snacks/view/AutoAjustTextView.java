package com.jalralor.snacks.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width. The size set in
 * the layout is the largest it uses, and it never goes below 8sp.
 */
public class AutoAjustTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private Paint mTestPaint;
    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoAjustTextView(Context context) {
        super(context);
        init();
    }

    public AutoAjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoAjustTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTestPaint = new Paint();
        mTestPaint.set(getPaint());
        // Read after the super constructor has applied the layout's textSize. refitText changes
        // the size but never this value, so the text can grow back when space allows.
        mMaxTextSize = getTextSize();
        // Converted to pixels, the unit of all sizes in refitText.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        setSingleLine();
    }

    /**
     * Steps the size down by one pixel from the largest size until the text fits in the width
     * left between the paddings.
     */
    private void refitText(String text, int textWidth) {
        // Also reached from the TextView constructor, before init has run.
        if (textWidth <= 0 || mTestPaint == null) {
            return;
        }
        int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
        float trySize = mMaxTextSize;
        // The paint is copied each time, so later typeface or style changes are measured too.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(trySize);
        // Example: max 20.5px and min 16px (8sp at density 2) tries 20.5, 19.5, down to 15.5, and
        // stops. The max below then sets 16.
        while (trySize > mMinTextSize && mTestPaint.measureText(text) > availableWidth) {
            trySize -= 1;
            mTestPaint.setTextSize(trySize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(trySize, mMinTextSize));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the fit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
