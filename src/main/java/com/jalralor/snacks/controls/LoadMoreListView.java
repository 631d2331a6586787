package com.jalralor.snacks.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.snacks.R;

public class LoadMoreListView extends ListView implements
		AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private int mCurrentScrollState;

	private AbsListView.OnScrollListener mOnScrollListener;

	private OnLoadMoreListener mOnLoadMoreListener;

	private LayoutInflater mInflater;

	private LinearLayout mFooterView;

	private TextView mLabLoadMore;

	private boolean mIsLoadingMore = false;

	private boolean mHasData = true;

	public LoadMoreListView(Context context) {
		super(context);
		initLoadMoreView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadMoreView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoadMoreView(context);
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
		if (mOnLoadMoreListener != null) {
			mLabLoadMore.setVisibility(View.VISIBLE);
			mLabLoadMore.setText("加载中...");
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public void tryNewData() {
		mHasData = true;
	}

	public void onNoData(){
		mIsLoadingMore = false;
		mHasData = false;
		mLabLoadMore.setVisibility(View.GONE);
	}
	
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
}
