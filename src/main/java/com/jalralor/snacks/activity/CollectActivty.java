/*
 * Shows the user's favorite shops as a paged list with pull-to-refresh, load-more and error retry.
 * Each trigger calls getList with an offset, which runs in the background: 0 for a fresh load, or
 * the adapter's current count for the next page. Results go to updateList and IOExceptions to
 * handleException, both on the UI thread. updateList creates the adapter on the first page and
 * appends after that, then uses the page size to tell the list whether more may follow.
 */
package com.jalralor.snacks.activity;

import android.view.View;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.CollectAdapter;
import com.jalralor.snacks.controls.MultiStateListListener;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ViewUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_collect)
public class CollectActivty extends PinBaseActivity implements
		MultiStateListListener {

	@ViewById(R.id.collectListView)
	PinListView mListView;

	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;

	CollectAdapter mCollectAdapter;

	@AfterViews
	void init() {
		setTitle("收藏");

		ActionBarPullToRefresh.from(mContext).allChildrenArePullable()
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						if (mCollectAdapter != null) {
							mCollectAdapter.clear();
						}
						mListView.tryNewData();
						mPullToRefreshLayout.setRefreshing(true);
						getList(0);
					}
				}).setup(mPullToRefreshLayout);

		mListView.setOnLoadMoreListener(new PinListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				mPullToRefreshLayout.setRefreshing(true);
				// The offset is the number of items already loaded; with 20 shown, this requests
				// getList(20).
				getList(mCollectAdapter.getCount());
			}
		});
		mListView.setOnErrorViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPullToRefreshLayout.setRefreshing(true);
				// The adapter is still null if the very first load failed, so the retry starts
				// again from offset 0.
				getList(mCollectAdapter == null ? 0 : mCollectAdapter.getCount());
			}
		});

		mPullToRefreshLayout.setRefreshing(true);
		getList(0);
	}

	@ItemClick(R.id.collectListView)
	void itemClick(ShopInfo shopInfo) {
		ShopDetailActivity_.intent(mContext).shopId(shopInfo.shopId)
				.shopName(shopInfo.shopName).start();
	}

	@Override
	@Background
	public void getList(int start) {
		try {
			List<ShopInfo> shopInfos = Server.favoriteList(start);
			updateList(shopInfos);
		} catch (IOException e) {
			handleException(e);
		}
	}

	@Override
	@UiThread
	public void updateList(List list) {
		mPullToRefreshLayout.setRefreshing(false);
		mListView.onComplete();
		// A refresh clears the adapter but keeps it, so the new first page is appended to the
		// emptied adapter instead of creating another one.
		if (mCollectAdapter == null) {
			mCollectAdapter = new CollectAdapter(list);
			mListView.setAdapter(mCollectAdapter);
		} else {
			mCollectAdapter.addAll(list);
		}

		// An empty page on an empty adapter means there are no favorites at all and shows the
		// empty state; an empty page after earlier pages only ends paging.
		if (list.size() == 0) {
			if (mCollectAdapter.getCount() == 0) {
				// PinListView has an empty view only once a state view has been shown.
				mListView.showEmptyView();
				TextView emptyTextView = (TextView) mListView.getEmptyView()
						.findViewById(R.id.common_empty_text);
				emptyTextView.setText(ViewUtils.getTypeFaceString("还没有收藏"));
				emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_collection_empty, 0, 0);
			} else {
				mListView.onNoData();
			}
		} else if (list.size() < 20) {
			mListView.onNoData();
		}
	}

	@Override
	@UiThread
	public void handleException(IOException e) {
		mPullToRefreshLayout.setRefreshing(false);
		mListView.showErrorView();
		// Both the error view and the list's own error state are set, so the error-view click
		// listener can retry.
		mListView.onError();
	}
}
