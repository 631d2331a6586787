/*
 * Shows one order, fetched by its number, as grouped items appended to a WidgetView. In preview
 * mode it confirms an order being placed and offers a choice of pay method; in detail mode it
 * shows status, a pay or feedback button, the service phone and a cancel menu. getOrderDetailInfo
 * loads the order on a background thread while the pull-to-refresh spinner runs, then
 * showOrderDetailInfo builds the items on the UI thread. Paying goes through OrderPlatform, whose
 * success callback calls afterPay; cancelling calls the server, posts an OrderDeletedEvent and
 * closes the screen. mIsFree and mShowDeleteMenu are set while the items are built and read later
 * by the pay options and the options menu.
 */
package com.jalralor.snacks.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.event.OrderDeletedEvent;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.OrderPlatform;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.widget.GroupListItem;
import com.jalralor.snacks.widget.HorizontalListItem;
import com.jalralor.snacks.widget.ImageListItem;
import com.jalralor.snacks.widget.ListItem;
import com.jalralor.snacks.widget.SelectListItem;
import com.jalralor.snacks.widget.SimpleMessageListItem;
import com.jalralor.snacks.widget.SubmitButtonListItem;
import com.jalralor.snacks.widget.TitleListItem;
import com.jalralor.snacks.widget.WidgetView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_widget)
public class OrderDetailActivity extends PinBaseActivity {
    /**
     * Request code for the feedback screen; onResult listens on it and removes the feedback button
     * when that screen returns 100.
     */
    private static final int REQUEST_CODE_FEEDBACK = 0;

    private static final int MENU_ITEM_DELETE_ORDER = 1;

    public static final String KEY_ORDER_NO = "order_no";

    public static final String KEY_IS_PREVIEWING = "is_previewing";

    /**
     * Maps the position of a pay option to the pay type given to OrderPlatform: index 0 gives 1,
     * index 1 gives 2, index 2 gives 3. showPaySelection and showPayTypeDialog both list their
     * three options in this same order.
     */
    private static final int[] sPayTypeList = new int[]{
            1,
            2,
            3
    };

    /**
     * Items are only appended here, apart from the feedback button removed in onResult; each call
     * of showOrderDetailInfo adds a full new set.
     */
    @ViewById(R.id.layout_base)
    WidgetView mLayoutBase;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @Bean
    PlaceOrderManager mPlaceOrderManager;

    @Bean
    OrderManager mOrderManager;

    @Bean
    GeneralInfoManager mGeneralInfoManager;

    @Extra(KEY_ORDER_NO)
    String mOrderNo;

    @Extra(KEY_IS_PREVIEWING)
    boolean mIsPreviewing;

    /**
     * Set by showOrderInfo from the total fee and read by showPaySelection, which therefore must
     * run after it.
     */
    boolean mIsFree = false;

    /**
     * Stays null unless the order has status 10 and no comment yet, so onResult has nothing to
     * remove in other cases.
     */
    private ListItem mFeedbackListItem;

    /**
     * Starts false, so the cancel item stays hidden until a loaded order in detail mode turns out
     * to have status 1.
     */
    private boolean mShowDeleteMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only in preview mode is the order number also handed to mPlaceOrderManager, whose state
        // afterPay later clears.
        if (mIsPreviewing) {
            setTitle(R.string.act_title_order_confirm);
            mPlaceOrderManager.setOrderNo(mOrderNo);
        } else {
            setTitle(R.string.act_title_order_detail);
        }
        // The load runs on a background thread, so onCreate returns without waiting for the
        // server.
        getOrderDetailInfo(mOrderNo);
    }

    @AfterViews
    void init() {
        // The refresh listener is empty, so pulling does not reload anything; the layout only
        // serves as a progress indicator that the background methods switch on and off.
        ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(new int[]{0})
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                }).setup(mPullToRefreshLayout);
    }

    @Background
    public void getOrderDetailInfo(String orderId) {
        final OrderDetailInfo info;
        // Views may only be touched on the UI thread, so the spinner is switched through
        // runOnUiThread. The finally block turns it off on both success and failure; on an
        // exception the error goes to ExceptionUtils and no items are added.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                }
            });
            info = mOrderManager.getDetailInfo(orderId);

            // showOrderDetailInfo is a @UiThread method, so this call posts the building of the
            // items to the main thread.
            showOrderDetailInfo(info);
        } catch (Exception e) {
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

    @Background
    public void cancelOrder() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                }
            });
            // The event is posted and the screen finished only once the server call returns
            // without throwing; if it fails, the screen stays open.
            Server.cancelOrder(mOrderNo);
            EventBusUtils.post(new OrderDeletedEvent(mOrderNo));
            finish();
        } catch (Exception e) {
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
    protected void showOrderDetailInfo(final OrderDetailInfo info) {
        // supportInvalidateOptionsMenu makes onCreateOptionsMenu run again, so the cancel item
        // picks up the new flag.
        if (!mIsPreviewing && info.orderStatus == 1) {
            mShowDeleteMenu = true;
            supportInvalidateOptionsMenu();
        }

        // Groups are added in a fixed order: status (detail mode only), order info, delivery, then
        // either the pay options (preview) or the phone item (detail mode, status other than 1 and
        // 10). For example, a status-10 order in detail mode gets status with a feedback button,
        // order info and delivery, and no phone.
        if (!mIsPreviewing) {
            showOrderStatus(info);
        }
        // Must come before showPaySelection because it sets mIsFree.
        showOrderInfo(info);
        showDeliveryInfo(info);
        if (mIsPreviewing) {
            showPaySelection(info);
        } else {
            if (info.orderStatus != 10
                    && info.orderStatus != 1) {
                showTelephone();
            }
        }
    }

    /**
     * Rebuilds the back stack after payment: home screen, then the order list, then a fresh
     * non-preview detail for the same order on top.
     */
    @UiThread
    protected void afterPay(CharSequence out_trade_no) {
        // The preview state held by the manager is dropped before moving on.
        mPlaceOrderManager.clear();
        HomeActivity_.intent(OrderDetailActivity.this).start();

        Intent orderListIntent = new Intent(mContext, OrderListActivity_.class);
        startActivity(orderListIntent);

        // KEY_IS_PREVIEWING is not put, so mIsPreviewing stays false and the reopened screen shows
        // the order in detail mode.
        Intent intent = new Intent(mContext, OrderDetailActivity_.class);
        intent.putExtra(OrderDetailActivity.KEY_ORDER_NO, mOrderNo);
        startActivity(intent);
    }

    @OnActivityResult(REQUEST_CODE_FEEDBACK)
    protected void onResult(int resultCode) {
        // The button is removed only if it was added and the feedback screen returned 100.
        if (resultCode == 100 && mFeedbackListItem != null) {
            mLayoutBase.removeItem(mFeedbackListItem);
        }
    }

    private void showOrderStatus(OrderDetailInfo info) {
        ListItem orderStatusGroup = mLayoutBase.addItem(new GroupListItem().setTitle(R.string.item_group_order_status));
        // An expired order shows the expired text whatever its status, and for status 1 it also
        // gets no pay button.
        String status = OrderDetailInfo.getOrderStatusString(info.orderStatus);
        if (info.ifOutTime) {
            status = "已过期";
        }
        mLayoutBase.addItemTo(orderStatusGroup, new SimpleMessageListItem().setDescription(status));

        switch (info.orderStatus) {
            case 1:
                // The pay button opens a dialog where the pay type is chosen.
                if (!mIsPreviewing && !info.ifOutTime) {
                    mLayoutBase.addItem(new SubmitButtonListItem().setButton(R.string.item_submit_button_go_pay).setButtonOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showPayTypeDialog();
                                }
                            }
                    ));
                }
                break;

            case 10:
                if (!info.ifComment) {
                    // The returned item is kept so that onResult can remove the button after
                    // feedback is sent.
                    mFeedbackListItem = mLayoutBase.addItem(
                            new SubmitButtonListItem().setButton("吐槽").setButtonOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(OrderDetailActivity.this, FeedbackActivity_.class);
                                    intent.putExtra("order_no", mOrderNo);
                                    startActivityForResult(intent, REQUEST_CODE_FEEDBACK);
                                }
                            })
                    );
                }
                break;

            default:
                break;
        }
    }

    private void showOrderInfo(final OrderDetailInfo info) {
        ListItem orderInfoGroup = mLayoutBase.addItem(new GroupListItem().setTitle(R.string.item_group_order_info_title));
        // A total fee of 0 marks the order as free; any other value, including after an earlier
        // load, resets the flag to false.
        if (info.getTotalFee() == 0) {
            mIsFree = true;
        } else {
            mIsFree = false;
        }
        // The amount text is formatted from a string resource with the total fee; the button opens
        // the dish list for info.orderNo.
        mLayoutBase.addItemTo(orderInfoGroup, new HorizontalListItem().setTitle(R.string.item_amount_title).setDescription(
                Res.getString(R.string.item_amount_description, info.getTotalFee())
        ).setButton(R.string.item_amount_button_view_order)
                .setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderDetailActivity.this, OrderDishListActivity_.class);
                        intent.putExtra(OrderDishListActivity.KEY_ORDER_NO, info.orderNo);
                        startActivity(intent);
                    }
                })
        );
        mLayoutBase.addItemTo(orderInfoGroup, new HorizontalListItem().setTitle(R.string.item_order_id_title).setDescription(info.orderNo));
        mLayoutBase.addItemTo(orderInfoGroup, new HorizontalListItem().setTitle(R.string.item_order_time_title).setDescription(info.createTime));
    }

    private void showDeliveryInfo(OrderDetailInfo info) {
        // The expected-time group is added only when the server sent a non-empty time.
        if (!TextUtils.isEmpty(info.expectedTime)) {
            ListItem deliveryTimeGroup = mLayoutBase.addItem(new GroupListItem().setTitle("期望送达时间"));
            mLayoutBase.addItemTo(deliveryTimeGroup, new HorizontalListItem().setTitle("送达时间").setDescription(info.expectedTime).setDescriptionMultiLine(true));
        }

        ListItem deliveryInfoGroup = mLayoutBase.addItem(new GroupListItem().setTitle(R.string.item_group_delivery_info_title));
        mLayoutBase.addItemTo(deliveryInfoGroup, new HorizontalListItem().setTitle(R.string.item_delivery_address_title).setDescription(info.address).setDescriptionMultiLine(true));
        mLayoutBase.addItemTo(deliveryInfoGroup, new HorizontalListItem().setTitle(R.string.item_customer_name_title).setDescription(info.username));
        mLayoutBase.addItemTo(deliveryInfoGroup, new HorizontalListItem().setTitle(R.string.item_customer_tel_title).setDescription(info.telnum));
        mLayoutBase.addItemTo(deliveryInfoGroup, new HorizontalListItem().setTitle(R.string.item_requirements_title).setDescription(info.requirement).setDescriptionMultiLine(true));
    }

    private void showPaySelection(final OrderDetailInfo info) {
        ListItem paySelectionGroup = mLayoutBase.addItem(new GroupListItem().setTitle(R.string.item_group_pay_method_title));
        // The three options are in the same order as sPayTypeList.
        final SelectListItem[] list = new SelectListItem[]{
                new SelectListItem(new TitleListItem().setTitle(R.string.item_pay_method_cash)),
                new SelectListItem(new TitleListItem().setTitle(R.string.item_pay_method_alipay_apk)),
                new SelectListItem(new TitleListItem().setTitle(R.string.item_pay_method_alipay_web)),
        };
        // On submit, the index of the first selected option picks the pay type, falling back to
        // index 0 if none is selected. For example, with the second option selected, index 1 gives
        // pay type 2.
        final ListItem submit = mLayoutBase.addItem(new SubmitButtonListItem().setButton(R.string.item_submit_button_pay_now).setButtonOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedItem = 0;
                        for (int i = 0; i < list.length; i++) {
                            if (list[i].getSelected()) {
                                selectedItem = i;
                                break;
                            }
                        }
                        int payType = sPayTypeList[selectedItem];
                        doPayOrder(info.orderNo, payType);
                    }
                }
        ));
        // When the order is free, the loop stops at i = 1, so only the cash option is shown and
        // the pay type can only be 1.
        for (int i = 0; i < list.length; i++) {
            if (i > 0 && mIsFree) {
                break;
            }
            SelectListItem item = list[i];
            mLayoutBase.addItemTo(
                    paySelectionGroup,
                    item.setSingleSelectMode().setOnStateChangeListener(
                            new SelectListItem.OnStateChangeListener() {
                                @Override
                                public void onStateChanged(SelectListItem item, boolean isSelected) {
                                    // Single choice is enforced by hand: selecting one option
                                    // resets the others, and the submit text switches to the cash
                                    // wording only for the first option.
                                    if (isSelected) {
                                        for (SelectListItem listItem : list) {
                                            if (listItem != item) {
                                                listItem.reset();
                                            }
                                        }
                                        if (item == list[0]) {
                                            submit.setButton(R.string.item_submit_button_pay_with_cash);
                                        } else {
                                            submit.setButton(R.string.item_submit_button_pay_now);
                                        }
                                    }
                                }
                            }
                    )
            );
        }
        // Cash is selected by default, so submitting without touching the options pays with type
        // 1.
        list[0].setSelected(true);
    }

    private void showTelephone() {
        mLayoutBase.addItem(
                new ImageListItem().setTitle(R.string.item_telphone_title).setImage(R.drawable.ic_item_image_phone).setOnClickListener(new ListItem.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        // ACTION_DIAL opens the dialer with the service number filled in, without
                        // placing the call.
                        intent.setData(Uri.parse("tel:" + mGeneralInfoManager.getServicePhone()));
                        startActivity(intent);
                    }
                })
        );
    }

    private void showPayTypeDialog() {
        String[] payTypeNames = new String[]{
                Res.getString(R.string.item_pay_method_cash),
                Res.getString(R.string.item_pay_method_alipay_apk),
                Res.getString(R.string.item_pay_method_alipay_web),
        };
        new AlertDialogFragment.Builder().setTitle(Res.getString(R.string.item_group_pay_method_title))
                .setItems(payTypeNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped name and is mapped through the same
                        // table as the inline options.
                        int payType = sPayTypeList[which];
                        doPayOrder(mOrderNo, payType);
                    }
                }).create().show(this);
    }

    private void doPayOrder(String orderId, int payType) {
        // A new OrderPlatform is made for each payment. afterPay is a @UiThread method, so its
        // work runs on the main thread whichever thread the success callback uses.
        OrderPlatform orderPlatform = new OrderPlatform(mContext);
        orderPlatform.setPayCallback(new OrderPlatform.PayCallback() {
            @Override
            public void onSuccess(String out_trade_no) {
                afterPay(out_trade_no);
            }
        });
        orderPlatform.payOrder(orderId, payType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The coupon menu layout is reused: the text of its action view is replaced with the
        // cancel label, and its visibility comes from mShowDeleteMenu.
        getMenuInflater().inflate(R.menu.coupon_menu, menu);

        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_coupon);
        final TextView textView = (TextView) MenuItemCompat.getActionView(menuCouponItem).findViewById(R.id.menu_text);
        textView.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_order_cancel)));
        menuCouponItem.setVisible(mShowDeleteMenu);
        // Clicks are handled on the text view inside the action view, not through
        // onOptionsItemSelected.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialogFragment.Builder().setMessage(Res.getString(R.string.dialog_order_cancel))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is cancelled only after the user confirms with OK; the
                        // negative button has no listener.
                        cancelOrder();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show(OrderDetailActivity.this);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
