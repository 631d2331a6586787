/*
 * Provides a vertical row whose inflated layout holds a divider and a RelativeLayout content area,
 * and callers place their own views in that content area. Every configuring method returns self(),
 * typed as T, so calls chain and keep the subclass type. A data tag is stored under its own key,
 * and WidgetView searches rows by it.
 */
package com.jalralor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ViewUtils;

/**
 *
 * <p>
 *     每行一个 widget
 *     根view为Linear Layout
 *
 * Widget 结果是将所有子view归到 content部分
 * </p>
 */
public class Widget<T extends Widget> extends LinearLayout {

    /**
     * Dedicated key for setTag/getTag, so widget data does not overwrite a plain setTag value.
     */
    public static final int WIDGET_TAG = R.id.widget_tag;

    private View mDivider;
    private RelativeLayout mContent;

    public Widget(Context context) {
        super(context, null, R.attr.widgetStyle);
        init(context);
    }

    public Widget(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.widgetStyle);
        init(context);
    }

    public Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Must run before the findViewById calls below, otherwise mDivider and mContent would be
        // null.
        inflate(context, R.layout.view_widget, this);
        FontUtils.applyTo(this);
        mDivider = findViewById(R.id.divider);
        mContent = (RelativeLayout)findViewById(R.id.content);
    }

    public T noDivider() {
        mDivider.setVisibility(GONE);
        return self();
    }

    /**
     * 去掉原来设定的content
     */
    public T content(View contentView) {
        // Replaces whatever content was set before, so the area holds only the latest view.
        mContent.removeAllViews();
        mContent.addView(contentView);
        return self();
    }

    public T content(int resId) {
        Context context = getContext();

        // With no context the content is left unchanged, but the widget is still returned.
        if(context != null) {
            mContent.removeAllViews();
            inflate(context, resId, mContent);

            // Fonts are applied again because the freshly inflated views missed the pass made in
            // init.
            FontUtils.applyTo(mContent);
        }

        return self();
    }

    public T clickListener(OnClickListener clickListener) {
        setOnClickListener(clickListener);
        return self();
    }


    public T marginTopResId(int topResId) {
        ViewUtils.of(this).topMarginResId(topResId).commit();
        return self();
    }

    public T marginLeft(int marginLeft) {
        ViewUtils.of(this).leftMargin(marginLeft).commit();
        return self();
    }

    public T marginRight(int marginRight) {
        ViewUtils.of(this).rightMargin(marginRight).commit();
        return self();
    }

    public T padding (int pixels){
        setPadding(pixels, pixels, pixels, pixels);
        return self();
    }

    public T paddingHorizontal(int pixels){
        // Only left and right change; the current top and bottom padding are kept.
        setPadding(pixels, getPaddingTop(), pixels, getPaddingBottom());
        return self();
    }

    public T paddingVertical(int pixels){
        setPadding(getPaddingLeft(), pixels, getPaddingRight(), pixels);
        return self();
    }

    /**
     * 设定值
     */
    public T tag(Object data) {
        // Read back through getWidgetTag, which WidgetView.findByTag compares with equals.
        setTag(WIDGET_TAG, data);
        return self();
    }

    public Object getWidgetTag() {
        return getTag(WIDGET_TAG);
    }

    /**
     * Unchecked cast, correct only when T is the widget's own class.
     */
    protected T self() {
        return (T)this;
    }
}
