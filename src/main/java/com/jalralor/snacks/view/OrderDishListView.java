/*
 * Shows the dishes of an order, either the in-progress order held by the managers or a finished
 * order passed in, as rows in a WidgetView under a one-line summary. showOrder stores the order
 * and hands off to getOrderInfo, which gathers dishes, coupons, count and total off the main
 * thread. It passes them to fillData, which builds three groups in a fixed order: dishes, coupons,
 * then the delivery fee with an optional clear button. Later update events on the main thread
 * adjust single dish rows, the summary, the fee and the clear button in place, and rebuild empty
 * groups only when the list is cleared. The group and item fields are shared by these paths, so an
 * update event other than a clear expects fillData to have created the groups first.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.event.OrderDishClearedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.event.SelectCouponUpdatedEvent;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.OrderUtils;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.snacks.view.widget.ListOrderDishItemWidget;
import com.jalralor.snacks.view.widget.ListOrderDishItemWidget_;
import com.jalralor.snacks.view.widget.OrderClearWidget_;
import com.jalralor.snacks.view.widget.OrderDeliveryFeeWidget;
import com.jalralor.snacks.view.widget.OrderDeliveryFeeWidget_;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.Widget;
import com.jalralor.widget.WidgetView;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_order_dish_list)
public class OrderDishListView extends LinearLayout
{
    @ViewById(R.id.order_summary)
    TextView mOrderSummary;

    @ViewById(R.id.empty_view)
    View mEmptyView;

    @ViewById(R.id.order_list)
    WidgetView mWidgetView;

    @Bean
    PlaceOrderManager mPlaceOrderManager;

    @Bean
    CouponManager mCouponManager;

    @Bean
    DishManager mDishManager;

    @Bean
    GeneralInfoManager mGeneralInfoManager;

    @Bean
    OrderManager mOrderManager;

    /**
     * Each of the three groups is created by fillData and recreated empty when the order is
     * cleared; rows are added to and removed from them by the update methods.
     */
    private GroupWidget mDeliveryFeeGroupWidget;

    private GroupWidget mDishGroupWidget;

    private GroupWidget mCouponGroupWidget;

    /**
     * Null until updateDeliveryFee first adds it, and reset to null on a clear so it is added
     * again to the new fee group.
     */
    private OrderDeliveryFeeWidget mDeliveryFeeItem;

    /**
     * Non-null exactly while the clear button sits in the fee group; updateClearDishListButton
     * keeps the two in step.
     */
    private Widget mClearButtonItem;

    /**
     * Row of the coupon that waives the delivery fee, kept so updateDeliveryFee can refresh its
     * negative amount; only addCouponItem sets it.
     */
    private ListOrderDishItemWidget mFreeDeliveryWidget;

    private boolean mShowCouponGroup = true;

    /**
     * True only for the in-progress order; it decides whether the clear button may appear.
     */
    private boolean mOrderEditable = true;

    /**
     * Only assigned from a non-null order; while it is empty, getDeliveryFee uses the general fee
     * instead of the order's own.
     */
    private String mOrderNo;

    private OrderDetailInfo mOrderDetailInfo;

    public OrderDishListView(Context context)
    {
        super(context);
    }

    public OrderDishListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OrderDishListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @AfterViews
    void init()
    {
        ViewUtils.setEventAware(this);
    }

    /**
     * A null argument means the in-progress order; the order is stored for getDeliveryFee before
     * the background load starts.
     */
    public void showOrder(OrderDetailInfo orderNo)
    {
        mOrderDetailInfo = orderNo;
        getOrderInfo(orderNo);
    }

    @Background
    protected void getOrderInfo(OrderDetailInfo info)
    {
        try
        {
            List<OrderDishItem> orderDishItemList = new ArrayList<>();
            List<CouponInfo> couponInfoList = new ArrayList<>();
            int totalCount;
            double totalPrice;
            // No order given: dishes, coupons and total come from the virtual order in
            // OrderManager, the count from PlaceOrderManager, and editing is allowed.
            if (info == null)
            {
                orderDishItemList = mOrderManager.getmViturlOrderInfo().getDishList();
                totalCount = mPlaceOrderManager.getTotalCount();
                totalPrice = mOrderManager.getmViturlOrderInfo().totalPrice;
                couponInfoList = mOrderManager.getmViturlOrderInfo().getCouponList();
                mOrderEditable = true;
                mShowCouponGroup = false;
            } else {
                // A finished order supplies its own count and total and is shown read-only.
                mOrderNo = info.orderNo;
                orderDishItemList = info.dishs;
                totalCount = OrderUtils.getTotalCount(info);
                totalPrice = info.getTotalFee();
                // A null coupon list is left as the empty list so fillData can loop without a
                // check.
                if(info.coupons != null) {
                    couponInfoList = info.coupons;
                }
                mOrderEditable = false;
                mShowCouponGroup = true;
            }
            fillData(orderDishItemList, totalCount, totalPrice, couponInfoList);
        } catch (Exception e)
        {
            // On any exception fillData is not called, so the view stays unfilled.
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Runs on the main thread through the subclass; each call appends three new groups to
     * mWidgetView after the summary is set.
     */
    @UiThread
    protected void fillData(List<OrderDishItem> orderDishItemList, int totalCount, double totalPrice, List<CouponInfo> couponInfoList)
    {
        updateSummary(totalCount, totalPrice);
        mDishGroupWidget = mWidgetView.addWidget(new GroupWidget(App.get()));
        mDishGroupWidget.paddingHorizontal(Dimen.dp2pixel(10));
        mDishGroupWidget.setBackgroundDrawable(null);
        for (final OrderDishItem orderDishItem : orderDishItemList)
        {
            addDishItem(orderDishItem);
        }
        // Coupons follow the dishes; addCouponItem may set mFreeDeliveryWidget, which
        // updateDeliveryFee then refreshes.
        mCouponGroupWidget = mWidgetView.addWidget(new GroupWidget(App.get()));
        for (CouponInfo couponInfo : couponInfoList)
        {
            addCouponItem(couponInfo);
        }
        mCouponGroupWidget.paddingHorizontal(Dimen.dp2pixel(10));
        mCouponGroupWidget.setBackgroundDrawable(null);
        mDeliveryFeeGroupWidget = mWidgetView.addWidget(new GroupWidget(App.get()));
        mDeliveryFeeGroupWidget.paddingHorizontal(Dimen.dp2pixel(10));
        mDeliveryFeeGroupWidget.setBackgroundDrawable(null);
        // Fee and clear button go last, into the third group below dishes and coupons.
        updateDeliveryFee();
        updateClearDishListButton(totalCount);
        // With a count of zero only the empty view is shown, even if coupon rows were added.
        if (totalCount > 0)
        {
            mWidgetView.setVisibility(VISIBLE);
            mEmptyView.setVisibility(GONE);
        } else {
            mWidgetView.setVisibility(GONE);
            mEmptyView.setVisibility(VISIBLE);
        }
    }

    public void onEventMainThread(OrderDishUpdatedEvent event)
    {
        // Totals are re-read from PlaceOrderManager here, so this handler reflects the in-progress
        // order rather than a passed-in one.
        updateSummary(mPlaceOrderManager.getTotalCount(), mPlaceOrderManager.getTotalPrice());
        if (event instanceof OrderDishClearedEvent)
        {
            // A clear drops every row and recreates the three groups in the same order fillData
            // uses.
            mWidgetView.clear();
            mDishGroupWidget = mWidgetView.addWidget(new GroupWidget(App.get()));
            mCouponGroupWidget = mWidgetView.addWidget(new GroupWidget(App.get()));
            mDeliveryFeeGroupWidget = mWidgetView.addWidget(new GroupWidget(App.get()));
            // Nulling these makes the calls below add fresh widgets to the new fee group instead
            // of pointing at removed ones.
            mDeliveryFeeItem = null;
            mClearButtonItem = null;
        } else {
            // Otherwise only one dish changed, so only its row is touched.
            updateDishItem(event.getDishId(), event.getCount());
        }
        updateDeliveryFee();
        updateClearDishListButton(mPlaceOrderManager.getTotalCount());
        if (mPlaceOrderManager.getTotalCount() > 0)
        {
            mWidgetView.setVisibility(VISIBLE);
            mEmptyView.setVisibility(GONE);
        } else {
            mWidgetView.setVisibility(GONE);
            mEmptyView.setVisibility(VISIBLE);
        }
    }

    public void onEventMainThread(SelectCouponUpdatedEvent event)
    {
        // A coupon change alters only the totals, so just the summary is rewritten.
        updateSummary(mPlaceOrderManager.getTotalCount(), mPlaceOrderManager.getTotalPrice());
    }

    private void updateSummary(int totalCount, double totalPrice)
    {
        // The longer summary also shows the start amount and is used only when that amount is
        // above zero. DecimalFormat "0.##" keeps at most two decimals and drops trailing zeros:
        // 12.5 gives "12.5", 3.0 gives "3", 2.456 gives "2.46".
        if (mGeneralInfoManager.getStartMoney() > 0)
        {
            mOrderSummary.setText(Res.getString(R.string.frag_order_dish_list_summary_plus, totalCount, new DecimalFormat("0.##").format(totalPrice), mGeneralInfoManager.getStartMoney()));
        } else {
            mOrderSummary.setText(Res.getString(R.string.frag_order_dish_list_summary, totalCount, new DecimalFormat("0.##").format(totalPrice)));
        }
    }

    private void updateDishItem(final long dishId, int count)
    {
        // Rows are found by tag, which addDishItem sets to the dish id.
        final Widget widget = mWidgetView.findByTag(dishId);
        if (widget instanceof ListOrderDishItemWidget)
        {
            // The line price comes from the row's stored unitPrice: unitPrice 4.5 and count 3 show
            // 13.5. A count of zero or less removes the row.
            if (count > 0)
            {
                ((ListOrderDishItemWidget)widget).count(count);
                ((ListOrderDishItemWidget)widget).price(Res.getString(R.string.item_dish_unit_price, new DecimalFormat("0.##").format(((ListOrderDishItemWidget)widget).unitPrice * count)));
            } else {
                mDishGroupWidget.removeWidget(widget);
            }
        } else {
            // No row yet: one is added only if PlaceOrderManager holds the dish, so updates for
            // dishes it does not know are ignored.
            OrderDishItem orderDishItem = mPlaceOrderManager.getDishItemById(dishId);
            if (orderDishItem != null)
            {
                addDishItem(orderDishItem);
            }
        }
    }

    private void addDishItem(final OrderDishItem orderDishItem)
    {
        // The row is tagged with dishId for updateDishItem and keeps unitPrice so later counts can
        // be priced.
        mDishGroupWidget.addWidget(ListOrderDishItemWidget_.build(App.get())
                .name(orderDishItem.dishName)
                .buleStyle()
                .unitPrice(orderDishItem.unitPrice)
                .price(Res.getString(R.string.item_dish_unit_price, new DecimalFormat("0.##").format(orderDishItem.unitPrice * orderDishItem.count)))
                .tag(orderDishItem.dishId)
                .count(orderDishItem.count)
                .countEditable(false)
                .onCountClick(new CountView.OnCountClick()
                {
                    @Override
                    public boolean onPlusClick()
                    {
                        // Checks the dish's purchase limit before an increase; if the lookup
                        // throws, an empty DishInfo is used so the check below can still run.
                        DishInfo dish = null;
                        try
                        {
                            dish = mDishManager.getByDishId(orderDishItem.dishId);
                        } catch (SQLException e)
                        {
                            e.printStackTrace();
                            dish = new DishInfo();
                        }
                        if(dish.limitRule != null) {
                            // The next count is the current one plus one: with limitNum 2 and a
                            // count of 2, 3 > 2 shows the tip dialog with a single confirm button
                            // and returns true.
                            if(mPlaceOrderManager.getDishCount(dish.dishId)+1 > dish.limitRule.limitNum)
                            {
                                String message = DishInfo.getTip(dish);
                                final MyDialog2 dialog2 = new MyDialog2(getContext(), message, "确定");
                                dialog2.setClicklistener(new MyDialog2.ClickListenerInterface() {
                                    @Override
                                    public void doConfirm() {
                                        dialog2.dismiss();
                                    }

                                    @Override
                                    public void doCancel() {

                                    }
                                });
                                dialog2.show();
                                return true;
                            }
                        }
                        // False when the dish has no limit rule or the limit is not yet reached.
                        return false;
                    }

                    @Override
                    public boolean onMinusClick()
                    {
                        // Decreases are never checked.
                        return false;
                    }
                })
                .onCountChange(new CountView.CountChangedListener()
                {
                    @Override
                    public void onCountChanged(CountView countView, int count, boolean isChangedByUser)
                    {
                        // Only changes flagged as made by the user are written back to
                        // PlaceOrderManager.
                        if (isChangedByUser)
                        {
                            mPlaceOrderManager.setDishCount(orderDishItem.dishId, count);
                        }
                    }
                }));
    }

    private void addCouponItem(final CouponInfo couponInfo)
    {
        // The price starts as the coupon's price; a delivery coupon shows the negated fee, and a
        // dish-limited coupon shows finalPrice, which wins when both flags are 1. Example: price
        // 5, delivery flag 1 and a fee of 3 give -3.
        double price = couponInfo.price;
        if (couponInfo.isDelivery == 1)
        {
            price = -getDeliveryFee();
        }
        if (couponInfo.isLimitDish == 1)
        {
            price = couponInfo.finalPrice;
        }
        // A code, when present, is appended to the name in parentheses and also becomes the row's
        // tag.
        ListOrderDishItemWidget widget = ListOrderDishItemWidget_.build(App.get())
                .buleStyle()
                .name(couponInfo.couponName + (couponInfo.code == null?"":("("+couponInfo.code+")")))
                .price(Res.getString(R.string.item_coupon_description, new DecimalFormat("0.##").format(price)))
                .tag(couponInfo.code)
                .count(1)
                .countEditable(false)
                .disableIncreasing();
        mCouponGroupWidget.addWidget(widget);
        // If several delivery coupons are added, only the last one is kept for refreshing.
        if (couponInfo.isDelivery == 1)
        {
            mFreeDeliveryWidget = widget;
        }
    }

    private void updateDeliveryFee()
    {
        // Creates the fee row on first use, then on every call updates its amount and the delivery
        // coupon's negated amount.
        final double deliveryFee = getDeliveryFee();
        if (mDeliveryFeeItem == null)
        {
            mDeliveryFeeItem = OrderDeliveryFeeWidget_.build(App.get());
            mDeliveryFeeGroupWidget.addWidget(mDeliveryFeeItem);
        }
        mDeliveryFeeItem.setDeliveryFee(deliveryFee);
        if (mFreeDeliveryWidget != null)
        {
            mFreeDeliveryWidget.price(Res.getString(R.string.item_coupon_description, -deliveryFee));
        }
    }

    private double getDeliveryFee()
    {
        // In-progress orders use the general delivery fee; a loaded order uses its own
        // deliveryFee, which relies on showOrder having stored it.
        return StringUtils.isEmpty(mOrderNo) ? mGeneralInfoManager.getDeliveryFee() : mOrderDetailInfo.deliveryFee;
    }

    private void updateClearDishListButton(int totalCount)
    {
        // Shown only while editable and non-empty; it is created at most once and removed and
        // nulled otherwise, so repeated calls add no duplicates.
        if (mOrderEditable && totalCount > 0)
        {
            if (mClearButtonItem == null)
            {
                mClearButtonItem = OrderClearWidget_.build(App.get());
                mDeliveryFeeGroupWidget.addWidget(mClearButtonItem);
            }
        } else {
            if (mClearButtonItem != null)
            {
                mDeliveryFeeGroupWidget.removeWidget(mClearButtonItem);
                mClearButtonItem = null;
            }
        }
    }
}
