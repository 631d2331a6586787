// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout
// (the library is not served here). Written from this app's callers and layouts.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A FrameLayout with a thin progress bar along its top edge. While the user pulls a pullable view
 * down (one that is already scrolled to its top) the bar fills up; letting go once it is full
 * starts a refresh: the bar turns indeterminate and the {@link OnRefreshListener} is told. The
 * code ends the refresh with {@code setRefreshing(false)}, and can also show the bar as a plain
 * loading indicator with {@code setRefreshing(true)}.
 * <p>
 * Which views are pullable is set by {@link ActionBarPullToRefresh.SetupWizard}; until then
 * nothing is.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** Finger travel, in dp, that fills the bar and arms the refresh. */
    private static final int REFRESH_DISTANCE_DP = 96;
    private static final int PROGRESS_MAX = 1000;

    private final ProgressBar mProgressBar;
    private final int mTouchSlop;
    private final float mRefreshDistance;
    private final Rect mTempRect = new Rect();

    private boolean mAllChildrenArePullable;
    private int[] mPullableViewIds = new int[0];
    private OnRefreshListener mOnRefreshListener;

    private boolean mRefreshing;
    /** The pullable view the current touch went down on, or null. */
    private View mTouchedView;
    private float mDownX;
    private float mDownY;
    private boolean mPulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
        // This is a plain bar inside the layout; the library shows a header with text over the
        // activity's action bar instead.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(PROGRESS_MAX);
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Shows (true) or hides (false) the refreshing bar. It does not call the refresh listener.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            mPulling = false;
            mTouchedView = null;
            mProgressBar.setIndeterminate(true);
            showBar();
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    void setPullableViews(boolean allChildren, int[] viewIds) {
        mAllChildrenArePullable = allChildren;
        mPullableViewIds = viewIds;
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    checkPullStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPulling) {
                    mTouchedView = null;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Keeps the gesture when no child takes the touch, so a pull can still begin.
                return mTouchedView != null || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    checkPullStart(ev);
                }
                if (mPulling) {
                    mProgressBar.setProgress(Math.round(PROGRESS_MAX * Math.min(1f, pullFraction(ev))));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    endPull(pullFraction(ev) >= 1f);
                    return true;
                }
                mTouchedView = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    endPull(false);
                    return true;
                }
                mTouchedView = null;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull() {
        return isEnabled() && !mRefreshing && mOnRefreshListener != null;
    }

    private void startTouch(MotionEvent ev) {
        mPulling = false;
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchedView = findPullableViewAt((int) mDownX, (int) mDownY);
    }

    /** Starts the pull once the finger has gone down far enough over a view at its top. */
    private void checkPullStart(MotionEvent ev) {
        if (mTouchedView == null) {
            return;
        }
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (dy > mTouchSlop && dy > Math.abs(dx) && !mTouchedView.canScrollVertically(-1)) {
            mPulling = true;
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(0);
            showBar();
        }
    }

    private float pullFraction(MotionEvent ev) {
        return Math.max(0f, ev.getY() - mDownY) / mRefreshDistance;
    }

    private void endPull(boolean refresh) {
        View pulled = mTouchedView;
        mPulling = false;
        mTouchedView = null;
        if (refresh) {
            setRefreshing(true);
            mOnRefreshListener.onRefreshStarted(pulled);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The bar is drawn over the content the layout holds.
        mProgressBar.bringToFront();
    }

    private View findPullableViewAt(int x, int y) {
        if (mAllChildrenArePullable) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child != mProgressBar && contains(child, x, y)) {
                    return child;
                }
            }
        } else {
            for (int id : mPullableViewIds) {
                View view = findViewById(id);
                if (view != null && view != this && contains(view, x, y)) {
                    return view;
                }
            }
        }
        return null;
    }

    private boolean contains(View descendant, int x, int y) {
        if (descendant.getVisibility() != View.VISIBLE) {
            return false;
        }
        descendant.getDrawingRect(mTempRect);
        offsetDescendantRectToMyCoords(descendant, mTempRect);
        return mTempRect.contains(x, y);
    }
}
