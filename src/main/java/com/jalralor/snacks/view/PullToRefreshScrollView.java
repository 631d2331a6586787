/*
 * A PullToRefreshScrollView from the com.handmark library with helpers for its loading layouts.
 * setHeadColor and setFootColor set the background colour of the header and footer. initHeadView
 * and emptyFoot each clear the loading image and all labels of one layout. No constructor calls
 * these helpers, so both layouts keep the library's own labels until a caller invokes them.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshScrollView extends com.handmark.pulltorefresh.library.PullToRefreshScrollView {


    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /**
     * The color argument is a packed ARGB int, as View.setBackgroundColor takes, not a colour
     * resource id.
     */
    public void setHeadColor(int color) {
        getHeaderLayout().setBackgroundColor(color);
    }

    public void setFootColor(int color) {
        getFooterLayout().setBackgroundColor(color);
    }

    /**
     * 初始化头部
     */
    public void initHeadView() {
        getHeaderLayout().setLoadingDrawable(null);
        getHeaderLayout().setRefreshingLabel(null);
        getHeaderLayout().setReleaseLabel(null);
        getHeaderLayout().setPullLabel(null);
        getHeaderLayout().setLastUpdatedLabel(null);
    }

    public void emptyFoot() {
        // Does for the footer what initHeadView does for the header.
        getFooterLayout().setLoadingDrawable(null);
        getFooterLayout().setRefreshingLabel(null);
        getFooterLayout().setReleaseLabel(null);
        getFooterLayout().setPullLabel(null);
        getFooterLayout().setLastUpdatedLabel(null);
    }
}
