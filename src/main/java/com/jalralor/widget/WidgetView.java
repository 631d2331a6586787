/*
 * Shows a vertical, scrollable list of Widget rows. A ScrollView may hold only one direct child,
 * so every widget and subview goes into an inner vertical LinearLayout. The add methods return the
 * widget they were given so that callers can keep configuring it. findByTag walks that inner
 * layout to locate a row by its tag.
 */
package com.jalralor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.ViewUtils;

/**
 * 自动将 Widget 加到 layoutBase中
 */
public class WidgetView extends ScrollView {
    private LinearLayout mLayoutBase;

    public WidgetView(Context context) {
        super(context);
        init();
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLayoutBase = new LinearLayout(getContext());
        mLayoutBase.setOrientation(LinearLayout.VERTICAL);
        mLayoutBase.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Starts with a 100dp bottom padding; inintPadding later shrinks it to 10dp.
        ViewUtils.setBottomPadding(mLayoutBase, Dimen.dp2pixel(100.0f));

        addView(mLayoutBase);
    }

    public void inintPadding(){
        //最后一个padding
        ViewUtils.setBottomPadding(mLayoutBase, Dimen.dp2pixel(10.0f));

    }

    /**
     * Returns t even when flag is false, so chained configuration still works on a widget that was
     * not added.
     */
    public <T extends Widget> T addWidgetIf(boolean flag, T t) {

        if(flag) {
            mLayoutBase.addView(t);
        }

        return t;
    }

    public <T extends Widget> T addWidget(T t) {

        mLayoutBase.addView(t);

        return t;
    }

    public void removeWidget(Widget widget) {
        mLayoutBase.removeView(widget);
    }

    public void addSubView(View view){
        mLayoutBase.addView(view);
    }

    /**
     * 遍历
     */
    public Widget findByTag(Object tag) {
        // Returns the first match in child order. A GroupWidget passes the search into its own
        // rows, and the loop goes on only if that returns null. Widgets with a null tag are
        // skipped, and plain views from addSubView are never matched.
        for(int i=0;i<mLayoutBase.getChildCount();i++) {
            View child = mLayoutBase.getChildAt(i);

            if(child instanceof GroupWidget) {
                child = ((GroupWidget) child).findByTag(tag);

                if(child != null) {
                    return (Widget) child;
                }


            } else if(child instanceof Widget) {
                Object childTag = ((Widget) child).getWidgetTag();


                if (childTag != null) {
                    if (childTag.equals(tag)) {
                        child = (Widget) child;
                        return (Widget) child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 清空widget列表
     */
    public void clear() {
        mLayoutBase.removeAllViews();
    }
}
