// Stand-in for Android-PullToRefresh's (handmark) com.handmark.pulltorefresh.library.PullToRefreshBase
// (the library is not served here). Written from this app's callers: only what they use.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a scrollable "refreshable view" between a header and a footer
 * {@link LoadingLayout}. When the view is scrolled to its start (top) and the user pulls further
 * down, the header opens; pulled past its full height and let go, the list refreshes
 * ({@link OnRefreshListener2#onPullDownToRefresh}). The same at the end (bottom) opens the footer
 * and calls {@link OnRefreshListener2#onPullUpToRefresh}. {@link #onRefreshComplete()} closes it
 * again. Each state change is reported to the {@link OnPullEventListener}.
 *
 * @param <T> the type of the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        /**
         * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY, which this stub lacks.
         */
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** The state of a pull. */
    public enum State {
        /** Nothing pulled, or the refresh ended. */
        RESET,
        /** Pulled, but not far enough to refresh on release. */
        PULL_TO_REFRESH,
        /** Pulled far enough: letting go refreshes. */
        RELEASE_TO_REFRESH,
        /** Refreshing until {@link #onRefreshComplete()}. */
        REFRESHING
    }

    /** How the loading layouts look; this stand-in has one look, a spinner while refreshing. */
    public enum AnimationStyle {
        /**
         * The library also has FLIP; this stub has ROTATE only, and the constructor taking an
         * AnimationStyle ignores its argument.
         */
        ROTATE
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        /**
         * @param direction {@link Mode#PULL_FROM_START} or {@link Mode#PULL_FROM_END}: the end
         *                  that is being pulled
         */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Finger travel is divided by this, so the loading layout opens at half the finger's pace. */
    private static final float FRICTION = 2f;
    /** Height, in dp, of an open loading layout; pulling this far arms the refresh. */
    private static final int LOADING_HEIGHT_DP = 64;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private final int mLoadingHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    /** The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentDirection = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    private boolean mBeingDragged;
    private float mDownX;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    /**
     * Unlike the library, this stub reads no pull-to-refresh attributes such as ptrMode, so the
     * mode stays PULL_FROM_START until setMode.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = Math.round(LOADING_HEIGHT_DP * getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context);

        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderLayout.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the scrollable view this layout wraps. Called from the constructor, before the
     * subclass's own field initializers have run.
     */
    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /** Label and icon setters that apply to both the header and the footer. */
    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy(mHeaderLayout, mFooterLayout);
    }

    /** Ends a refresh: the open loading layout closes and the state goes back to RESET. */
    public final void onRefreshComplete() {
        if (mState != State.RESET) {
            mBeingDragged = false;
            close();
        }
    }

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mState == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mBeingDragged = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkDragStart(ev);
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mState == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mBeingDragged = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkDragStart(ev);
                }
                if (mBeingDragged) {
                    pullTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentDirection = Mode.PULL_FROM_START;
            mBeingDragged = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentDirection = Mode.PULL_FROM_END;
            mBeingDragged = true;
        }
    }

    /** Opens the pulled end's loading layout as far as the finger has gone. */
    private void pullTo(float y) {
        float travel = mCurrentDirection == Mode.PULL_FROM_START ? y - mDownY : mDownY - y;
        int height = Math.max(0, Math.round(travel / FRICTION));
        LoadingLayout layout = mCurrentDirection == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        setLayoutHeight(layout, height);
        if (height >= mLoadingHeight) {
            setState(State.RELEASE_TO_REFRESH);
        } else if (height > 0) {
            setState(State.PULL_TO_REFRESH);
        } else {
            setState(State.RESET);
        }
    }

    private void startRefreshing() {
        LoadingLayout layout = mCurrentDirection == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        setLayoutHeight(layout, mLoadingHeight);
        setState(State.REFRESHING);
        if (mOnRefreshListener != null) {
            if (mCurrentDirection == Mode.PULL_FROM_START) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * The layouts snap shut here, whereas the library scrolls them closed with an animation.
     */
    private void close() {
        setLayoutHeight(mHeaderLayout, 0);
        setLayoutHeight(mFooterLayout, 0);
        setState(State.RESET);
    }

    private void setState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        LoadingLayout layout = mCurrentDirection == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        layout.showState(state);
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mCurrentDirection);
        }
    }

    private static void setLayoutHeight(View layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.height = height;
        layout.setLayoutParams(lp);
        layout.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    /** True when the refreshable view is scrolled to its start, so pulling down opens the header. */
    private boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    /** True when the refreshable view is scrolled to its end, so pulling up opens the footer. */
    private boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }
}
