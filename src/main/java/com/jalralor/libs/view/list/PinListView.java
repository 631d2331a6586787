package com.jalralor.libs.view.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A ListView that asks for more rows when scrolled to its end, and shows a loading, empty or
 * error view in its place while it has no rows.
 */
public class PinListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Asked for more rows; the list stays busy until onComplete, onError or onNoData is called.
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Starts at 0, which is SCROLL_STATE_IDLE, so no load starts before the first real scroll.
	 */
	private int mCurrentScrollState;

	/**
	 * Every scroll callback is passed on to this listener before this class acts on it.
	 */
	private AbsListView.OnScrollListener mOnScrollListener;

	private OnLoadMoreListener mOnLoadMoreListener;

	private LayoutInflater mInflater;

	private LinearLayout mFooterView;

	private TextView mLabLoadMore;

	private boolean mIsLoadingMore = false;

	/**
	 * False only after onNoData. It stops scroll-triggered loads but not footer clicks, which
	 * check only mIsLoadingMore.
	 */
	private boolean mHasData = true;

	/**
	 * The loading, empty and error views sit in one frame that is the list's empty view, so
	 * AdapterView shows the frame only while the adapter has no rows. The frame joins the list's
	 * parent, in the list's place, the first time a state is shown.
	 */
	private FrameLayout mStateView;

	private View mLoadingView;

	private View mEmptyStateView;

	private View mErrorView;

	private View.OnClickListener mOnErrorViewClickListener;

	public PinListView(Context context) {
		super(context);
		initLoadMoreView(context);
		initStateViews(context, null);
	}

	public PinListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadMoreView(context);
		initStateViews(context, attrs);
	}

	public PinListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoadMoreView(context);
		initStateViews(context, attrs);
	}

	/**
	 * Shared by all constructors; the footer is added before any adapter is set, so it appears in
	 * every list built from this class.
	 */
	private void initLoadMoreView(Context context) {
		setFooterDividersEnabled(true);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = (LinearLayout) mInflater.inflate(
				R.layout.footer_load_more, this, false);
		mLabLoadMore = (TextView)mFooterView.findViewById(R.id.load_more_lab_view);
		// Shown only while a load-more listener is set.
		mLabLoadMore.setVisibility(View.GONE);
		addFooterView(mFooterView);

		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking the footer while a load is running is ignored, so one request is in
				// flight at a time.
				if (mIsLoadingMore == false)
					onLoadMore();
			}
		});

		// Registered through super because the override below only stores an outside listener and
		// never installs it.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Stores the outside listener for forwarding instead of replacing this class as the list's
	 * listener; null stops the forwarding.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * Set the listener that will be asked to load more data when the list
	 * is scrolled to its end or the footer is clicked.
	 * 
	 * @param onLoadMoreListener
	 *            The load-more listener.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.mOnLoadMoreListener = onLoadMoreListener;
		// A null listener hides the label, but the footer stays, and a click on it then does
		// nothing.
		mLabLoadMore.setVisibility(onLoadMoreListener != null ? View.VISIBLE : View.GONE);
	}

	// 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);

		// After onNoData, mHasData stays false and no loading starts until tryNewData is called.
		if (mOnLoadMoreListener != null && mHasData == true) {
			
			// When all rows fit on screen there is nothing to scroll to, so the footer label is
			// hidden and no load is triggered.
			if (visibleItemCount == totalItemCount) {
				// 第一个item也是最后一个
				mLabLoadMore.setVisibility(View.GONE);
				// A list shorter than the screen never loads more by scrolling. totalItemCount
				// includes the footer.
				return;
			} else {
				if (!mIsLoadingMore) {
					// Example: first 10, visible 5, total 15 gives 15 >= 15, so the last row is
					// showing.
					boolean loadMore =
							firstVisibleItem + visibleItemCount >= totalItemCount;
	
					// The idle check keeps layout passes, which call onScroll without a touch,
					// from starting a load.
					if (loadMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
						onLoadMore();
					}
				}
			}
		}
	}

	// 回调顺序如下
	// 第一次：滚动时回调SCROLL_STATE_TOUCH_SCROLL//手指拖着listview滚动
	// 第二次：滚动时回调SCROLL_STATE_FLING //抛起时。即手指离开屏幕那一下
	// 第三次：停止时回调当SCROLL_STATE_IDLE //停止滚动时

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;

		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, scrollState);
	}

	/**
	 * Sets mIsLoadingMore before calling out; callers must end with onComplete, onError or
	 * onNoData or loading stays blocked.
	 */
	public void onLoadMore() {
		// With no listener nothing changes, so the busy flag is never set when nothing would clear
		// it.
		if (mOnLoadMoreListener != null) {
			mLabLoadMore.setVisibility(View.VISIBLE);
			mLabLoadMore.setText("加载中...");
			// Set before the callback, so a listener that calls onComplete synchronously still
			// leaves the flag cleared.
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Re-enables scroll loads only; it neither starts a load nor shows the label again.
	 */
	public void tryNewData() {
		mHasData = true;
	}

	/**
	 * Hides the label and blocks scroll loads until tryNewData is called.
	 */
	public void onNoData(){
		mIsLoadingMore = false;
		mHasData = false;
		mLabLoadMore.setVisibility(View.GONE);
	}
	
	/**
	 * The label stays visible as a retry prompt, and a footer click starts the next load because
	 * the busy flag is clear.
	 */
	public void onError() {
		mIsLoadingMore = false;
		mLabLoadMore.setVisibility(View.VISIBLE);
		mLabLoadMore.setText("获取数据失败，点击重试");
	}

	/**
	 * Only clears the busy flag; the "加载中..." label stays visible.
	 */
	public void onComplete() {
		mIsLoadingMore = false;
	}

	/**
	 * The layouts come from the loadingView, emptyView and errorView attributes, defaulting to
	 * list_loading_view, list_empty_view and list_error_view.
	 */
	private void initStateViews(Context context, AttributeSet attrs) {
		int loadingRes = R.layout.list_loading_view;
		int emptyRes = R.layout.list_empty_view;
		int errorRes = R.layout.list_error_view;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinListView);
			loadingRes = a.getResourceId(R.styleable.PinListView_loadingView, loadingRes);
			emptyRes = a.getResourceId(R.styleable.PinListView_emptyView, emptyRes);
			errorRes = a.getResourceId(R.styleable.PinListView_errorView, errorRes);
			a.recycle();
		}
		mStateView = new FrameLayout(context);
		mLoadingView = mInflater.inflate(loadingRes, mStateView, false);
		mStateView.addView(mLoadingView);
		mEmptyStateView = mInflater.inflate(emptyRes, mStateView, false);
		mStateView.addView(mEmptyStateView);
		// Loading and empty views keep their layouts' own visibility until the first show call;
		// the first error view starts GONE.
		setErrorView(errorRes);
	}

	/**
	 * Replaces the error view with the given layout; the error click listener moves to it.
	 */
	public void setErrorView(int layoutRes) {
		// The replacement keeps the old view's visibility, so swapping layouts while the error
		// shows keeps it showing.
		int visibility = View.GONE;
		if (mErrorView != null) {
			visibility = mErrorView.getVisibility();
			mStateView.removeView(mErrorView);
		}
		mErrorView = mInflater.inflate(layoutRes, mStateView, false);
		mErrorView.setVisibility(visibility);
		if (mOnErrorViewClickListener != null) {
			mErrorView.setOnClickListener(mOnErrorViewClickListener);
		}
		// Added last, so it draws above the other two in the frame.
		mStateView.addView(mErrorView);
	}

	public void setOnErrorViewClickListener(View.OnClickListener listener) {
		mOnErrorViewClickListener = listener;
		// mErrorView is set in every constructor, so it is never null here. The listener is also
		// kept for later setErrorView calls.
		mErrorView.setOnClickListener(listener);
	}

	public void showLoadingView() {
		showStateView(mLoadingView);
	}

	/**
	 * getEmptyView() returns the frame holding all three views, so callers can reach the empty
	 * view's children (common_empty_text) through it.
	 */
	public void showEmptyView() {
		showStateView(mEmptyStateView);
	}

	public void showErrorView() {
		showStateView(mErrorView);
	}

	/**
	 * Only the given view of the three is visible afterwards. Rows already in the adapter keep
	 * the list showing, so a failed next page leaves the loaded rows in place.
	 */
	private void showStateView(View state) {
		for (int i = 0; i < mStateView.getChildCount(); i++) {
			View child = mStateView.getChildAt(i);
			child.setVisibility(child == state ? View.VISIBLE : View.GONE);
		}
		// The frame is inserted once, and only when the list already has a ViewGroup parent.
		// Called before that, only visibilities change, and a later call inserts it.
		if (mStateView.getParent() == null && getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			// Placed right after the list, so it takes the list's spot while AdapterView hides the
			// list.
			parent.addView(mStateView, parent.indexOfChild(this) + 1,
					copyLayoutParams(getLayoutParams()));
		}
		// AdapterView judges emptiness from the wrapped adapter alone, so the footer does not keep
		// the list showing.
		setEmptyView(mStateView);
	}

	/**
	 * The frame takes the list's place, so it gets a copy of the list's layout params (weight,
	 * margins, relative rules).
	 */
	private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
		// Subclasses are checked before MarginLayoutParams, which all three extend, so weight and
		// relative rules are not lost.
		if (lp instanceof LinearLayout.LayoutParams) {
			return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
		} else if (lp instanceof FrameLayout.LayoutParams) {
			return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
		} else if (lp instanceof ViewGroup.MarginLayoutParams) {
			return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
		} else if (lp != null) {
			return new ViewGroup.LayoutParams(lp);
		}
		// With no params at all, the frame fills its parent.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
