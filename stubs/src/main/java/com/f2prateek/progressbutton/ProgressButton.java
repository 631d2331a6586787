// Stand-in for ProgressButton's com.f2prateek.progressbutton.ProgressButton (the library is not
// served here). Written from this app's callers (DishDetailFragment, DishFragment) and the
// library's committed resources (com.f2prateek.progressbutton.R, res/values/libs.xml).
package com.f2prateek.progressbutton;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A round button that shows progress as a pie: a circle in circleColor, the done part of it
 * (progress / max, clockwise from 12 o'clock) in progressColor, under the shadow and over it the
 * pinned or unpinned drawable. Being a CompoundButton, a click toggles it between pinned (checked)
 * and unpinned.
 */
public class ProgressButton extends CompoundButton {

    private int mProgress;
    private int mMax;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable mPinnedDrawable;
    private final Drawable mUnpinnedDrawable;
    private final Drawable mShadowDrawable;
    private final int mInnerSize;
    private final RectF mInnerRect = new RectF();

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.progressButtonStyle);
    }

    @SuppressWarnings("deprecation")
    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyle,
                R.style.ProgressButton_Pin);
        mProgress = a.getInteger(R.styleable.ProgressButton_progress, 0);
        mMax = a.getInteger(R.styleable.ProgressButton_max, 100);
        mCirclePaint.setColor(a.getColor(R.styleable.ProgressButton_circleColor,
                res.getColor(R.color.progress_default_circle_color)));
        mProgressPaint.setColor(a.getColor(R.styleable.ProgressButton_progressColor,
                res.getColor(R.color.progress_default_progress_color)));
        mPinnedDrawable = drawable(a, R.styleable.ProgressButton_pinnedDrawable,
                R.drawable.pin_progress_pinned);
        mUnpinnedDrawable = drawable(a, R.styleable.ProgressButton_unpinnedDrawable,
                R.drawable.pin_progress_unpinned);
        mShadowDrawable = drawable(a, R.styleable.ProgressButton_shadowDrawable,
                R.drawable.pin_progress_shadow);
        mInnerSize = a.getDimensionPixelSize(R.styleable.ProgressButton_innerSize,
                res.getDimensionPixelSize(R.dimen.progress_inner_size));
        setChecked(a.getBoolean(R.styleable.ProgressButton_pinned, false));
        setClickable(a.getBoolean(R.styleable.ProgressButton_android_clickable, true));
        setFocusable(a.getBoolean(R.styleable.ProgressButton_android_focusable, true));
        setBackgroundDrawable(a.getDrawable(R.styleable.ProgressButton_android_background));
        a.recycle();
    }

    @SuppressWarnings("deprecation")
    private Drawable drawable(TypedArray a, int index, int defaultId) {
        Drawable drawable = a.getDrawable(index);
        return drawable != null ? drawable : getResources().getDrawable(defaultId);
    }

    /** The total the progress counts up to; at or below 0 the pie stays empty. */
    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    /** How much of max is done; kept between 0 and max when drawn. */
    public void setProgress(int progress) {
        // Unlike the library, whose setProgress throws IllegalArgumentException for a progress
        // below 0 or above max, this stub stores any value, and onDraw clamps it: with max 100, a
        // progress of 150 draws a full pie and -5 an empty one.
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.max(mInnerSize, Math.max(mShadowDrawable.getIntrinsicWidth(),
                Math.max(mPinnedDrawable.getIntrinsicWidth(), mUnpinnedDrawable.getIntrinsicWidth())));
        int width = size + getPaddingLeft() + getPaddingRight();
        int height = Math.max(mInnerSize, Math.max(mShadowDrawable.getIntrinsicHeight(),
                Math.max(mPinnedDrawable.getIntrinsicHeight(), mUnpinnedDrawable.getIntrinsicHeight())))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        drawCentered(canvas, mShadowDrawable, cx, cy);

        float half = mInnerSize / 2f;
        mInnerRect.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawArc(mInnerRect, 0, 360, true, mCirclePaint);
        if (mMax > 0) {
            float done = Math.max(0, Math.min(mProgress, mMax)) / (float) mMax;
            canvas.drawArc(mInnerRect, -90, 360 * done, true, mProgressPaint);
        }

        drawCentered(canvas, isChecked() ? mPinnedDrawable : mUnpinnedDrawable, cx, cy);
    }

    private static void drawCentered(Canvas canvas, Drawable drawable, int cx, int cy) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        drawable.draw(canvas);
    }
}
