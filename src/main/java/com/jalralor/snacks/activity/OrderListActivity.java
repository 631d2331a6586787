/*
 * Shows a paged list of orders and lets the user open one or select several and delete them. init
 * wires the pull-to-refresh layout, the list's empty, error and load-more handling, and queues the
 * first fetch. getList then loads a page by row offset from OrderManager on a background thread
 * and posts it to updateList, or posts handleException on failure. mOrderListAdapter is created by
 * the first page and shared by every later step. Its isEdit flag switches item taps between
 * opening details and toggling selection, and the options menu is rebuilt after each list or mode
 * change so its edit toggle follows.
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
import com.jalralor.snacks.controls.MultiStateListListener;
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
 * AndroidAnnotations injects btn_delete, list and ptr_layout from fragment_order into the fields
 * below before init runs, so the layout must contain all three ids.
 */
@EActivity(R.layout.fragment_order)
public class OrderListActivity extends PinBaseActivity implements MultiStateListListener {
    @ViewById(R.id.btn_delete)
    Button mDeleteButton;

    @ViewById(R.id.list)
    PinListView mListView;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Null until updateList receives the first page; load-more, item clicks and deletion read it
     * without a null check.
     */
    OrderListAdapter mOrderListAdapter;

    @Bean
    OrderManager mOrderManager;

    @AfterViews
    protected void init() {
        setTitle("夜宵订单");
        
        // The refresh listener does nothing, so this layout acts as a progress indicator that
        // getList and deleteOrder switch on and off; a pull triggers no reload from this listener.
        ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(0)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // nothing to do.
                    }
                }).setup(mPullToRefreshLayout);

        // getList is @Background, so this only queues the offset-0 fetch and init carries on;
        // updateList is posted to the UI thread and so cannot run until init has returned.
        getList(0);

        // PinListView takes its state views as its empty view once one of them is shown.
        mListView.showLoadingView();
        TextView emptyTextView = (TextView) mListView.getEmptyView().findViewById(R.id.common_empty_text);
        emptyTextView.setText(ViewUtils.getTypeFaceString(
                Res.getString(R.string.view_main_order_empty)));
        // Drawables are given as left, top, right, bottom, so the empty icon sits above the text.
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_dish_empty, 0, 0);

        mListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error view resumes at the number of rows already shown, since
                // the existing adapter appends rather than replaces its rows.
                getList(mOrderListAdapter == null ? 0 : mOrderListAdapter.getCount());
            }
        });

        mListView.setOnLoadMoreListener(new PinListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the current row count; after two full pages of 20 the
                // request uses offset 40.
                getList(mOrderListAdapter.getCount());
            }
        });

        registerForContextMenu(mListView);
    }


    @Override
    @Background
    public void getList(int offset) {
        // This method runs on a background thread, so the indicator is switched on through
        // runOnUiThread; the finally block switches it off whether the fetch succeeds or throws.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshing(true);
            }
        });
        try {
            // Only a fetch at offset 0 shows the full loading view; load-more fetches at a
            // positive offset leave the loaded rows in place.
            if (offset == 0) {
                showLoadingView();
            }
            // Blocking call on the background thread; the returned list must be non-null because
            // updateList reads its size.
            List list = mOrderManager.getOrderList(offset);
            updateList(list);
        } catch (DataException de) {
            // A DataException also shows a data-error toast, then goes through handleException
            // like the IOException branch.
            ToastUtils.showFailureToast(R.string.toast_data_error);
            handleException(de);
        } catch (IOException e) {
            handleException(e);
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
    protected void showLoadingView() {
        mListView.showLoadingView();
    }

    /**
     * Each call appends one page.
     */
    @Override
    @UiThread
    public void updateList(List list) {
        // fewer than a full page means there is nothing more to load
        if (list.size() < 20) {
            // A page of 7 rows takes this branch and a page of exactly 20 takes onComplete, so a
            // last page of exactly 20 rows needs one more, empty fetch before onNoData is reached.
            mListView.onNoData();
        }
        else {
            mListView.onComplete();
        }
        mListView.showEmptyView();
        if (mOrderListAdapter == null) {
            // The adapter is built and attached only on the first page; later pages only append,
            // so getCount() grows by each page's size and serves as the next offset.
            mOrderListAdapter = new OrderListAdapter(OrderItemView_.class, false);
            mOrderListAdapter.addAll(list);
            mListView.setAdapter(mOrderListAdapter);
        }
        else {
            mOrderListAdapter.addAll(list);
        }
        // Rebuilds the options menu so the edit toggle appears once rows exist.
        supportInvalidateOptionsMenu();
    }

    @Override
    @UiThread
    public void handleException(IOException e) {
        // Puts the list in its error state, whose click listener from init retries the fetch, and
        // reports the failure through onError.
        mListView.showErrorView();
        mListView.onError();
    }

    @ItemClick(R.id.list)
    public void onItemClick(OrderInfo orderInfo) {
        // In edit mode a tap toggles the row's selection instead of opening the details screen.
        if (mOrderListAdapter.isEdit) {
            orderInfo.isCheck = !orderInfo.isCheck;
            mOrderListAdapter.notifyDataSetChanged();
        }
        else {
            // The detail screen receives the order number under the "order_no" extra.
            Intent intent = new Intent(mContext, OrderDetailActivity_.class);
            intent.putExtra("order_no", orderInfo.orderNo);
            startActivity(intent);
        }
    }

    @Click(R.id.btn_delete)
    public void onDeleteButtonClicked() {
        // Gathers the order numbers of the rows the adapter reports as selected; an empty
        // selection still sends an empty list to deleteOrder.
        List<String> orderNos = new ArrayList<>();
        for (OrderInfo orderInfo : mOrderListAdapter.getDeleteSelectItems()) {
            orderNos.add(orderInfo.orderNo);
        }
        deleteOrder(orderNos);
    }

    @Background
    protected void deleteOrder(List<String> orderNos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshing(true);
            }
        });
        try {
            // afterDelete runs only if deleteOrders returns without throwing; on an IOException
            // the selected rows stay listed and edit mode is unchanged.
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
        // Removes the deleted rows locally; rebuilding the menu then hides the edit toggle and
        // delete button if no rows are left.
        mOrderListAdapter.removeDeleteItems();
        supportInvalidateOptionsMenu();
    }

    public void onEventMainThread(OrderDeletedEvent event) {
        OrderInfo deletedOrder = new OrderInfo();
        deletedOrder.orderNo = event.getOrderNo();
        // OrderInfo equals by order number, so this removes the row of that order.
        mOrderListAdapter.remove(deletedOrder);
        // Rebuilding the menu drops the edit toggle if this removal emptied the list.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit toggle exists only while the adapter holds rows; otherwise the else branch
        // clears the menu and hides the delete button.
        if (mOrderListAdapter != null && !mOrderListAdapter.isEmpty()) {
            getMenuInflater().inflate(R.menu.order_menu, menu);
            MenuItem menuCouponItem = menu.findItem(R.id.menu_item_order);
            // The label is the menu_text child of the item's action view and reads "done" while
            // editing, "edit" otherwise.
            TextView textView = (TextView) MenuItemCompat.getActionView(menuCouponItem).findViewById(R.id.menu_text);

            if (mOrderListAdapter != null && mOrderListAdapter.isEdit) {
                textView.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_order_edit_done)));
            }
            else {
                textView.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_order_edit)));
            }
            menuCouponItem.setVisible(true);

            // A tap flips isEdit, redraws the rows, shows the delete button only in edit mode, and
            // rebuilds the menu so the label flips with the mode.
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
            // The null check lets this branch run even when the delete button has not yet been
            // bound.
            if (mDeleteButton != null) {
                mDeleteButton.setVisibility(View.GONE);
            }
            return super.onCreateOptionsMenu(menu);
        }
    }
}
