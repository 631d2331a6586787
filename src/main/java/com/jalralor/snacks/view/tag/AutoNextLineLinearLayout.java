/*
 * Arranges its children in rows that wrap. onMeasure walks the visible children, adding each to
 * the current line and starting a new line when the next child would pass the width left inside
 * the padding. It then reports the widest line and the summed line heights. onLayout repeats the
 * same walk with the measured sizes and places each child. The two wrap tests must stay
 * equivalent, or the children would be placed differently from the measured height. The same
 * spacing separates tags on a line and the lines themselves.
 */
package com.jalralor.snacks.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.PackageItem;

import java.util.List;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * like words in a paragraph. putData fills it with one tag per dish of a package.
 */
public class AutoNextLineLinearLayout extends LinearLayout {

    // 标签之间的间距（dp）
    private static final int SPACING_DP = 6;

    /**
     * Gap in pixels, used both between tags on a line and between lines.
     */
    private int mSpacing;

    public AutoNextLineLinearLayout(Context context) {
        super(context);
        init();
    }

    public AutoNextLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoNextLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Converted once in the constructors, from the display density at that time.
        mSpacing = dp(SPACING_DP);
    }

    /**
     * Replaces the children with one tag per package item, e.g. "鸡翅 x2".
     */
    public void putData(List<PackageItem> items) {
        // Clears the old tags first, so calling it again replaces the content instead of
        // appending; an empty list leaves the layout empty.
        removeAllViews();
        for (PackageItem item : items) {
            TextView tagView = new TextView(getContext());
            tagView.setText(item.dishName + " x" + item.quantity);
            tagView.setTextSize(12);
            tagView.setTextColor(getResources().getColor(R.color.dish_money_color));
            tagView.setBackgroundResource(R.drawable.shape_blue);
            tagView.setPadding(dp(8), dp(3), dp(8), dp(3));
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // When the parent imposes no width, nothing wraps and all children stay on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // lineWidth > 0 keeps a child wider than the line on its own line instead of leaving
            // an empty line before it. Example: width 300, spacing 18, children 120, 120, 80. 120
            // + 18 + 120 = 258 fits, but 258 + 18 + 80 = 356 does not, so the 80 starts line two.
            if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + mSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Adds the last line, which the loop never closes.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // resolveSize honours EXACTLY and AT_MOST specs, capping or replacing the content size.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the padding and the previous spacing. So this test matches
            // onMeasure's lineWidth + spacing + childWidth > maxLineWidth whenever the laid-out
            // width equals the measured one.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // Spacing is added after every child; a wrap resets x, so it never shows at a line's
            // end.
            x += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * The int cast truncates, e.g. 6dp at density 1.5 gives 9.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
