/*
 * Builds a titled vertical section that holds other widgets in an inner container. Children are
 * added and removed through chained methods, counted by the container's child count, and found by
 * comparing each child's widget tag.
 */
package com.jalralor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.skel.utils.ViewUtils;

public class GroupWidget extends Widget<GroupWidget> {

    private TextView mGroupTitle;
    private ViewGroup mLayoutBase;
    private ViewGroup root;

    public GroupWidget(Context context) {
        // Every constructor runs init, so widgets built in code or from XML attributes share the
        // same setup.
        super(context, null, R.attr.groupWidgetStyle);
        init(context);
    }

    public GroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        noDivider();

        content(R.layout.widget_group);
        mGroupTitle = (TextView) findViewById(R.id.group_title);

        mLayoutBase = (ViewGroup) findViewById(R.id.group_layout_base);
        root = (ViewGroup) findViewById(R.id.group_content);
    }

    public GroupWidget title(CharSequence title) {
        ViewUtils.showTextIfNotEmpty(mGroupTitle, title);
        return this;
    }

    public GroupWidget addWidget(Widget widget) {
        // Only a widget added while the container is empty gets noDivider(). After removeAllChild,
        // the next widget added gets it again.
        if (getChildWidgetCount() == 0)
            widget.noDivider();

        mLayoutBase.addView(widget);
        return this;
    }

    public GroupWidget addWidgetIf(boolean isAdd, Widget widget) {
        if (isAdd)
            addWidget(widget);
        return this;
    }

    public GroupWidget removeWidget(Widget widget) {
        mLayoutBase.removeView(widget);
        return this;
    }

    public GroupWidget removeAllChild() {
        mLayoutBase.removeAllViews();
        return this;
    }


    public int getChildWidgetCount() {
        return mLayoutBase.getChildCount();
    }

    /**
     * Scans the children in insertion order and returns the first one whose widget tag is non-null
     * and equals tag. Children that are not Widget instances are skipped, and null is returned
     * when nothing matches, including when tag is null.
     */
    public Widget findByTag(Object tag) {
        for (int i = 0; i < mLayoutBase.getChildCount(); i++) {
            View view = mLayoutBase.getChildAt(i);
            if (view instanceof Widget) {
                Object widtag = ((Widget) view).getWidgetTag();
                if (null != widtag && widtag.equals(tag))
                    return (Widget) view;
            }
        }
        return null;
    }
}
