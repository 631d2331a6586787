/*
 * Lists orders page by page, opens an order's details on tap, and lets the user select several
 * orders and delete them. init sets up the pull-to-refresh layout, the list's state views and
 * load-more, and queues the first fetch. getList fetches a page by row offset from OrderManager
 * off the UI thread and posts the result to updateList, or posts failures to handleException. The
 * lazily created mOrderListAdapter holds every loaded row and the isEdit flag. After each list or
 * mode change the options menu is rebuilt, so its edit label and the delete button track that
 * flag.
 */
package com.jalralor.snacks.activity;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.libs.network.exception.DataException;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.OrderListAdapter;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.snacks.entity.OrderInfo;
import com.jalralor.snacks.event.OrderDeletedEvent;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.view.item.OrderItemView_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The annotated layout must supply btn_delete, list and ptr_layout, which are injected into the
 * fields below before init runs.
 */
@EActivity(R.layout.fragment_order)
public class OrdersActivity extends PinBaseActivity {
    @ViewById(R.id.btn_delete)
    Button mDeleteButton;

    @ViewById(R.id.list)
    PinListView mListView;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Stays null until updateList receives the first page; load-more, item clicks and deletion use
     * it unchecked.
     */
    OrderListAdapter mOrderListAdapter;

    @Bean
    OrderManager mOrderManager;

    @AfterViews
    protected void init() {
        setTitle("订单");
        
        // With an empty refresh listener the layout is only a progress indicator; in this class
        // only deleteOrder turns it on and off, and page fetches do not.
        ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(0)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // nothing to do.
                    }
                }).setup(mPullToRefreshLayout);

        // getList is @Background, so this queues the offset-0 fetch and returns at once; its
        // posted updateList waits until init finishes on the UI thread.
        getList(0);

        // PinListView takes its state views as its empty view once one of them is shown.
        mListView.showLoadingView();
        TextView emptyTextView = (TextView) mListView.getEmptyView().findViewById(R.id.common_empty_text);
        emptyTextView.setText(ViewUtils.getTypeFaceString(
                Res.getString(R.string.view_main_order_empty)));
        // Drawables are left, top, right, bottom, placing the empty icon above the text.
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_dish_empty, 0, 0);

        mListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry requests the offset after the rows already loaded, or 0 if none have.
                getList(mOrderListAdapter == null ? 0 : mOrderListAdapter.getCount());
            }
        });

        mListView.setOnLoadMoreListener(new PinListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the rows already loaded; with 20 rows shown the offset
                // is 20.
                getList(mOrderListAdapter.getCount());
            }
        });

        registerForContextMenu(mListView);
    }


    @Background
    public void getList(int offset) {
        try {
            // Only the first page shows the loading view; later fetches keep the loaded rows
            // visible.
            if (offset == 0) {
                showLoadingView();
            }
            // Blocking call on the background thread; a null result would fail in updateList at
            // size().
            List list = mOrderManager.getOrderList(offset);
            updateList(list);
        } catch (DataException de) {
            // A data error adds a failure toast, then falls through to the same handleException
            // path as other IOExceptions.
            ToastUtils.showFailureToast(R.string.toast_data_error);
            handleException(de);
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    protected void showLoadingView() {
        mListView.showLoadingView();
    }

    @UiThread
    public void updateList(List list) {
        // fewer than a full page means there is nothing more to load
        if (list.size() < 20) {
            // A 7-row page lands here; a 20-row page goes to onComplete, so data that ends on a
            // full page is marked finished only after one more fetch returns fewer than 20 rows.
            mListView.onNoData();
        }
        else {
            mListView.onComplete();
        }
        mListView.showEmptyView();
        if (mOrderListAdapter == null) {
            // Created and attached once; later pages append, so getCount() is the offset for the
            // next page.
            mOrderListAdapter = new OrderListAdapter(OrderItemView_.class, false);
            mOrderListAdapter.addAll(list);
            mListView.setAdapter(mOrderListAdapter);
        }
        else {
            mOrderListAdapter.addAll(list);
        }
        // Rebuilds the options menu so the edit toggle shows once rows exist.
        supportInvalidateOptionsMenu();
    }

    @UiThread
    public void handleException(IOException e) {
        // Shows the error view, whose listener from init retries the fetch, and marks the load as
        // failed with onError.
        mListView.showErrorView();
        mListView.onError();
    }

    @ItemClick(R.id.list)
    public void onItemClick(OrderInfo orderInfo) {
        if (mOrderListAdapter.isEdit) {
            // Selection is kept in isCheck on the OrderInfo itself; notifyDataSetChanged redraws
            // the rows to show it.
            orderInfo.isCheck = !orderInfo.isCheck;
            mOrderListAdapter.notifyDataSetChanged();
        }
        else {
            Intent intent = new Intent(mContext, OrderDetailActivity_.class);
            intent.putExtra("order_no", orderInfo.orderNo);
            startActivity(intent);
        }
    }

    @Click(R.id.btn_delete)
    public void onDeleteButtonClicked() {
        // Builds the list of selected order numbers; with nothing selected an empty list is still
        // sent.
        List<String> orderNos = new ArrayList<>();
        for (OrderInfo orderInfo : mOrderListAdapter.getDeleteSelectItems()) {
            orderNos.add(orderInfo.orderNo);
        }
        deleteOrder(orderNos);
    }

    @Background
    protected void deleteOrder(List<String> orderNos) {
        // The method runs off the UI thread, so the indicator is toggled through runOnUiThread,
        // and the finally block always turns it off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshing(true);
            }
        });
        try {
            // afterDelete is reached only when this call does not throw; an IOException leaves the
            // rows and edit mode as they were.
            Server.deleteOrders(orderNos);
            afterDelete();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @UiThread
    public void afterDelete() {
        ToastUtils.showSuccessToast(R.string.toast_order_delete_succeed);
        // Drops the deleted rows locally; the menu rebuild then hides the toggle and delete button
        // if the list is now empty.
        mOrderListAdapter.removeDeleteItems();
        supportInvalidateOptionsMenu();
    }

    public void onEventMainThread(OrderDeletedEvent event) {
        OrderInfo deletedOrder = new OrderInfo();
        // A new OrderInfo holding only the order number is used as the key for the removal below.
        deletedOrder.orderNo = event.getOrderNo();
        // OrderInfo equals by order number, so this removes the row of that order.
        mOrderListAdapter.remove(deletedOrder);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toggle is built only while rows exist; an empty or absent adapter clears the menu
        // and hides the delete button.
        if (mOrderListAdapter != null && !mOrderListAdapter.isEmpty()) {
            getMenuInflater().inflate(R.menu.snack_menu, menu);
            MenuItem menuCouponItem = menu.findItem(R.id.menu_item_coupon);
            // The action view itself is cast to TextView, so the menu layout must give
            // menu_item_coupon a TextView action view or this cast throws.
            TextView textView = (TextView) MenuItemCompat.getActionView(menuCouponItem);

            if (mOrderListAdapter != null && mOrderListAdapter.isEdit) {
                textView.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_order_edit_done)));
            }
            else {
                textView.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_order_edit)));
            }
            menuCouponItem.setVisible(true);

            // Each tap flips isEdit, redraws the rows, shows the delete button only while editing,
            // and rebuilds the menu so the label switches too.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOrderListAdapter != null) {
                        if (mOrderListAdapter.isEdit) {
                            mOrderListAdapter.isEdit = false;
                            mOrderListAdapter.notifyDataSetChanged();
                            mDeleteButton.setVisibility(View.GONE);
                        }
                        else {
                            mOrderListAdapter.isEdit = true;
                            mOrderListAdapter.notifyDataSetChanged();
                            mDeleteButton.setVisibility(View.VISIBLE);
                        }
                        supportInvalidateOptionsMenu();
                    }

                }
            });
            return super.onCreateOptionsMenu(menu);
        }
        else {
            menu.clear();
            // Guarded so this branch also works before the delete button is bound.
            if (mDeleteButton != null) {
                mDeleteButton.setVisibility(View.GONE);
            }
            return super.onCreateOptionsMenu(menu);
        }
    }
}
