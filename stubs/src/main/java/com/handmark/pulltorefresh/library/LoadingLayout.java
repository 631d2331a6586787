// Stand-in for the loading header/footer of Android-PullToRefresh (handmark), which is not served
// here. Written from this app's callers: the label and icon setters they use.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The strip shown above (header) or below (footer) the refreshable view of a
 * {@link PullToRefreshBase} while it is pulled or refreshing: an icon (a spinner while
 * refreshing), the label of the current state and an optional "last updated" line. A label set
 * to null or empty is not shown.
 */
public class LoadingLayout extends LinearLayout {

    private final ImageView mIcon;
    private final ProgressBar mSpinner;
    private final TextView mLabel;
    private final TextView mLastUpdated;

    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    private PullToRefreshBase.State mState = PullToRefreshBase.State.RESET;

    LoadingLayout(Context context, boolean header) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);

        mIcon = new ImageView(context);
        mIcon.setVisibility(View.GONE);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mSpinner.setVisibility(View.GONE);
        addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mLabel = new TextView(context);
        mLabel.setPadding(padding, 0, 0, 0);
        texts.addView(mLabel);
        mLastUpdated = new TextView(context);
        mLastUpdated.setPadding(padding, 0, 0, 0);
        mLastUpdated.setVisibility(View.GONE);
        texts.addView(mLastUpdated);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (header) {
            mPullLabel = "下拉刷新";
            mReleaseLabel = "松开刷新";
            mRefreshingLabel = "正在刷新…";
        } else {
            mPullLabel = "上拉加载更多";
            mReleaseLabel = "松开加载更多";
            mRefreshingLabel = "正在加载…";
        }
        showState(PullToRefreshBase.State.RESET);
    }

    public void setLoadingDrawable(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        showState(mState);
    }

    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
        showState(mState);
    }

    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
        showState(mState);
    }

    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
        showState(mState);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdated.setText(label);
        mLastUpdated.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    /** Shows the icon and label that go with the given state. */
    void showState(PullToRefreshBase.State state) {
        mState = state;
        boolean refreshing = state == PullToRefreshBase.State.REFRESHING;
        mSpinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(!refreshing && mIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
        CharSequence label;
        switch (state) {
            case RELEASE_TO_REFRESH:
                label = mReleaseLabel;
                break;
            case REFRESHING:
                label = mRefreshingLabel;
                break;
            default:
                label = mPullLabel;
                break;
        }
        mLabel.setText(label);
        mLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }
}
