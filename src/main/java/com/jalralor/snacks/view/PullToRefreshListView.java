/*
 * A PullToRefreshListView from the com.handmark library whose constructors all call init. init
 * clears the loading image and every label in both the header and footer loading layouts. It then
 * installs pull-event and last-item listeners that do nothing. setRefreshingText later restores a
 * refreshing label on the footer only, so the header stays blank while the footer can show
 * progress text.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新 分装
 *
 */
public class PullToRefreshListView extends com.handmark.pulltorefresh.library.PullToRefreshListView {

    public boolean isFull;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        init();
    }

    void init() {
        initHeadView();
        initFootView();
        // Both listeners have empty bodies, so pull events and reaching the last item are received
        // and ignored.
        setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

            }
        });
        setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
    }



    /**
     * 初始化头部
     */
    public void initHeadView() {
        // Passing null for the drawable and for each label leaves the header's loading area
        // without image or text.
        getHeaderLayout().setLoadingDrawable(null);
        getHeaderLayout().setRefreshingLabel(null);
        getHeaderLayout().setReleaseLabel(null);
        getHeaderLayout().setPullLabel(null);
        getHeaderLayout().setLastUpdatedLabel(null);
    }

    /**
     * 初始化脚部
     */
    public void initFootView() {
        getFooterLayout().setLoadingDrawable(null);
        getFooterLayout().setRefreshingLabel(null);
        getFooterLayout().setReleaseLabel(null);
        getFooterLayout().setPullLabel(null);
        getFooterLayout().setLastUpdatedLabel(null);
    }

    /**
     * 设置footer text
     * @param text
     */
    public void setRefreshingText(String text) {
        // Only the footer's refreshing label changes; passing null blanks it again, just as
        // initFootView does.
        getFooterLayout().setRefreshingLabel(text);
    }
}
