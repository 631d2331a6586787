/*
 * Lists the shops of one category in two passes through a single adapter: open shops first, then
 * closed ones. getList fetches a page in the background for the current status and offset, and
 * updateList appends it on the UI thread, recomputes that status's offset and, on a page shorter
 * than 20, either switches to closed shops and fetches again or marks the list finished.
 * Pull-to-refresh, load-more, error retry and the category picker all drive the same state,
 * mCurrentStatus plus the two counters. Each must reset or read that state before calling getList,
 * because the request is built from it.
 */
package com.jalralor.snacks.activity;

import android.content.DialogInterface;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.ShopAdapter;
import com.jalralor.snacks.controls.MultiStateListListener;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.snacks.entity.CategorieInfo;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.fragment.ShopCateFragment;
import com.jalralor.snacks.fragment.ShopCateFragment_;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ViewUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_shops)
public class ShopsActivity extends PinBaseActivity implements MultiStateListListener {
    public static final String EXTRA_CID = "extra_cid";
    public static final String EXTRA_NAME = "extra_name";

    @Extra(EXTRA_CID)
    long mCid;

    @Extra(EXTRA_NAME)
    String mName;

    @ViewById(R.id.shopListView)
    PinListView mListView;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    ShopAdapter mCollectAdapter;

    /**
     * Sent to the server as the status filter; the activity always starts in STATUS_OPENING and
     * can only move to STATUS_CLOSED.
     */
    public final int STATUS_OPENING = 1;
    public final int STATUS_CLOSED = 0;

    /**
     * Offsets for paging: how many open shops, and how many closed shops, the adapter holds so
     * far.
     */
    public int mClosedShopCount;
    public int mOpeningShopCount;

    private int mCurrentStatus = STATUS_OPENING;

    @AfterViews
    void init() {
        setTitle(mName);
        ActionBarPullToRefresh.from(mContext)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Counters and status are reset before the fetch so paging restarts from
                        // the first open-shop page.
                        mClosedShopCount = 0;
                        mOpeningShopCount = 0;
                        mCurrentStatus = STATUS_OPENING;
                        // Only refetches once the first page has created the adapter.
                        if (mCollectAdapter != null) {
                            mCollectAdapter.clear();
                            getList(mOpeningShopCount);
                        }
                    }
                })
                .setup(mPullToRefreshLayout);
        mListView.setOnLoadMoreListener(new PinListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPullToRefreshLayout.setRefreshing(true);
                // Load-more continues the pass in progress, using that pass's own offset.
                if (mCurrentStatus == STATUS_OPENING) {
                    getList(mOpeningShopCount);
                } else {
                    getList(mClosedShopCount);
                }
            }
        });
        mListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPullToRefreshLayout.setRefreshing(true);
                // Retry after an error resumes whichever pass failed, at that pass's own offset.
                if (mCurrentStatus == STATUS_OPENING) {
                    getList(mOpeningShopCount);
                } else {
                    getList(mClosedShopCount);
                }
            }
        });
        // Initial load: the open-shop pass from offset 0.
        mPullToRefreshLayout.setRefreshing(true);
        getList(mOpeningShopCount);
    }

    @ItemClick(R.id.shopListView)
    void shopListItemClicked(ShopInfo shopInfo) {
        ShopDetailActivity_
               .intent(this)
               .shopId(shopInfo.shopId)
               .shopName(shopInfo.shopName)
               .start();
    }

    @Override
    @Background
    public void getList(int start) {
        try {
            // mCid and mCurrentStatus are read when the request is built, so callers set them
            // before calling getList.
            List<ShopInfo> shopInfos = Server.shopList(mCid, start, mCurrentStatus);
            updateList(shopInfos);
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    @Override
    public void updateList(List list) {
        mPullToRefreshLayout.setRefreshing(false);
        // The first page creates the adapter and every later page is appended, including
        // closed-shop pages after open ones.
        if (mCollectAdapter == null) {
            mCollectAdapter = new ShopAdapter(list);
            mListView.setAdapter(mCollectAdapter);
        } else {
            mCollectAdapter.addAll(list);
        }
        mListView.onComplete();
        // An empty adapter after an open-shop page still falls through to the closed-shop switch
        // below, which may then fill the list.
        if (mCollectAdapter.getCount() == 0) {
            mListView.showEmptyView();
        }
        if (mCurrentStatus == STATUS_OPENING) {
            mOpeningShopCount = mCollectAdapter.getCount();
        } else {
            // Closed shops sit after all open shops, so their offset is the total minus the open
            // count; e.g. 45 open shops and a first closed page of 20 give 65 - 45 = 20.
            mClosedShopCount = mCollectAdapter.getCount() - mOpeningShopCount;
        }
        // A short page means the current status is exhausted: move on to closed shops, or stop
        if (list.size() < 20) {
            if (mCurrentStatus == STATUS_OPENING) {
                mCurrentStatus = STATUS_CLOSED;
                // Fetching closed shops right away means a short final open-shop page is followed
                // by closed shops without any user action.
                getList(mClosedShopCount);
            } else {
                mListView.onNoData();
            }
        }
    }

    @UiThread
    @Override
    public void handleException(IOException e) {
        // Shows the list's error view; tapping it retries at the failed pass's offset.
        mPullToRefreshLayout.setRefreshing(false);
        mListView.showErrorView();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.shop_menu, menu);
        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_shop);
        // The label and arrow live in a custom action view, which is why the click listener is set
        // on the TextView and not through onOptionsItemSelected.
        final TextView textView = ((TextView) MenuItemCompat.getActionView(menuCouponItem).findViewById(R.id.menu_text));
        textView.setText(ViewUtils.getTypeFaceString("吃什么"));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
        menuCouponItem.setVisible(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ShopCateFragment shopsFragment = new ShopCateFragment_();
                shopsFragment.setItemClickListenser(new ShopCateFragment.ItemClickListenser() {
                    @Override
                    public void onItemClick(CategorieInfo categorieInfo) {
                        // Picking a category pops the back stack, retitles the screen and reloads
                        // from scratch.
                        getSupportFragmentManager().popBackStack();
                        setTitle(categorieInfo.cateName);
                        mListView.tryNewData();
                        // mCid must change before getList, since the background fetch reads it.
                        ShopsActivity.this.mCid = categorieInfo.cateId;
                        // Before the first page has created the adapter it is null, so there is
                        // nothing to clear.
                        if (mCollectAdapter != null) {
                            mCollectAdapter.clear();
                        }
                        mPullToRefreshLayout.setRefreshing(true);
                        mOpeningShopCount = 0;
                        mClosedShopCount = 0;
                        mCurrentStatus = STATUS_OPENING;
                        getList(mOpeningShopCount);
                    }
                });
                shopsFragment.show(mContext);
                // Runs the pending show transaction at once so getDialog() below returns the
                // dialog.
                getSupportFragmentManager().executePendingTransactions();
                // The arrow points up while the picker is open and goes back down when it is
                // dismissed.
                shopsFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    }
                });
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
