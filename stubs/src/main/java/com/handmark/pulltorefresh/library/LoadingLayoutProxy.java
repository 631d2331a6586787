// Stand-in for Android-PullToRefresh's (handmark) loading-layout proxy, which is not served here.
// Written from this app's callers.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Returned by {@link PullToRefreshBase#getLoadingLayoutProxy()}: each setter applies to both the
 * header and the footer.
 */
public class LoadingLayoutProxy {

    private final LoadingLayout[] mLayouts;

    LoadingLayoutProxy(LoadingLayout... layouts) {
        mLayouts = layouts;
    }

    public void setLoadingDrawable(Drawable drawable) {
        for (LoadingLayout layout : mLayouts) {
            layout.setLoadingDrawable(drawable);
        }
    }

    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setPullLabel(label);
        }
    }

    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setReleaseLabel(label);
        }
    }

    public void setRefreshingLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setRefreshingLabel(label);
        }
    }

    public void setLastUpdatedLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setLastUpdatedLabel(label);
        }
    }
}
