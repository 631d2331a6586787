/*
 * Shows the paged order history loaded through OrderManager from a start offset, with an edit mode
 * for deleting orders. The edit menu item flips the adapter's isEdit flag and isEditList together.
 * notifyChanged then sets the menu title, shows or hides the delete button, and hides the menu
 * when the list is empty. In edit mode a tap toggles an order's selection; otherwise it opens the
 * order detail. Delete asks for confirmation, posts the selected order numbers, then opens a new
 * list and finishes this one.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.OrderListAdapter;
import com.jalralor.snacks.entity.OrderInfo;
import com.jalralor.snacks.event.OrderStateChageEvent;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.EmptyView_;
import com.jalralor.snacks.view.item.OrderItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;

/**
 * 历史订单
 */
@EFragment
@OptionsMenu(R.menu.action_edit)
public class OrderListFragment extends BaseCardListFragment<OrderInfo> {

    @Bean
    OrderManager mOrderManager;

    /**
     * Mirrors the adapter's isEdit flag. notifyChanged reads it to choose the menu title and the
     * visibility of the delete button.
     */
    boolean isEditList;
    MenuItem menuItem;

    /**
     * The order last opened in detail, which the state change event updates in place.
     */
    OrderInfo mLastClickItem;

    @AfterViews
    void init() {
        setTitle("夜宵订单");
        mListView.setEmptyView(EmptyView_.build(App.get()).image(R.drawable.no_order).text(
                "没有订单，赶快定个夜宵吧～"));

        bottomBtn.setBackgroundResource(R.drawable.btn_bg);
        bottomBtn.setText("删除订单");

        setMenuVisibility(false);
    }

    @Override
    protected Collection<OrderInfo> onLoadData(int start) throws IOException {
        return mOrderManager.getOrderList(start);
    }

    @Override
    protected ArrayAdapter<OrderInfo> onCreateAdapter() {
        // The adapter starts in the current edit mode. Later toggles write its isEdit field
        // directly.
        return new OrderListAdapter(OrderItemView_.class, isEditList);
    }

    @Override
    protected void onItemClicked(OrderInfo clickedItem) {
        // In edit mode a tap only flips the item's selection and redraws the list. Otherwise it
        // opens the detail screen.
        if (((OrderListAdapter) mAdapter).isEdit) {
            clickedItem.isCheck = !clickedItem.isCheck;
            notifyChanged();
        } else {
            mLastClickItem = clickedItem;
            OrderDetailFragment_.builder().orderNo(clickedItem.orderNo).build().showAsActivity(this);
        }
    }

    public void onEventMainThread(OrderStateChageEvent event) {
        // Relies on mLastClickItem having been set when the detail screen was opened. The list
        // entry takes the new status and comment flag without reloading.
        mLastClickItem.orderStatus = event.getState();
        mLastClickItem.ifComment = event.isIfComment();
        notifyChanged();
    }

    @Override
    void notifyChanged() {
        super.notifyChanged();
        if (isEditList) {
            menuItem.setTitle("完成");
            ViewUtils.visible(bottomBtn);

        } else {
            menuItem.setTitle("编辑");
            ViewUtils.gone(bottomBtn);
        }

        // An empty list hides the edit menu and shows the empty view, for example once every order
        // is gone.
        if (mAdapter.getCount() == 0) {
            setMenuVisibility(false);
            mListView.showEmptyView();
        } else {
            setMenuVisibility(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menuItem = menu.findItem(R.id.action_edit);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The new mode is the opposite of the adapter's current one. It is written to both
                // flags so they stay equal.
                isEditList = !((OrderListAdapter) mAdapter).isEdit;
                ((OrderListAdapter) mAdapter).isEdit = isEditList;
                notifyChanged();
                return false;
            }
        });

        // The menu stays hidden while there are no orders, and onDataFirstLoaded shows it once
        // data arrives.
        if (mAdapter.getCount() > 0) {
            setMenuVisibility(true);
            menuItem.setTitle("编辑");
        } else {
            setMenuVisibility(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    void onDataFirstLoaded() {
        setMenuVisibility(true);
        super.onDataFirstLoaded();
    }

    @Click(R.id.bottomBtn)
    public void onDeleteClicked() {
        new AlertDialogFragment.Builder().setMessage("确认删除订单？").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is checked inside the confirm handler, so confirming with
                        // nothing selected shows a toast instead of sending a request.
                        if (((OrderListAdapter) mAdapter).getDeleteSelectItems().size() > 0) {
                            deleteOrders();
                        } else {
                            ToastUtils.showFailureToast("您没有选择任何订单");
                        }
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    @Background
    void deleteOrders() {
        try {
            showLoadingDialog();
            // All selected order numbers are sent together as one JSON array parameter.
            new Request().path("/order/deleteOrders").param("orderNos",
                    ((OrderListAdapter) mAdapter).getDeleteSelectJsonArray()).post();
            updateList();
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @UiThread
    void updateList() {
        ToastUtils.showSuccessToast("删除成功");
        // After deleting, a new instance of this list is opened as an activity and the current one
        // finishes, so the list appears freshly loaded.
        OrderListFragment_.builder().build().showAsActivity();
        finish();
    }
}
