/*
 * Subclass of OrderDishListView that inflates its layout, looks up its views and manager
 * instances, and then calls init. Its build methods construct and inflate in one step. It
 * overrides getOrderInfo to run on a background executor and fillData to post to the main looper,
 * so showOrder returns at once while the widget work still happens on the UI thread.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.manager.CouponManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.OrderManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.widget.WidgetView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderDishListView_
    extends OrderDishListView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, since build calls onFinishInflate itself and the framework also
     * calls it after inflation from XML.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper; fillData posts through it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public OrderDishListView_(Context context) {
        super(context);
        init_();
    }

    public OrderDishListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderDishListView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Constructs and inflates in one step for use from code rather than XML.
     */
    public static OrderDishListView build(Context context) {
        OrderDishListView_ instance = new OrderDishListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_order_dish_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in only while it registers and its managers are fetched,
        // then the previous one is restored so registrations by other views are not routed here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPlaceOrderManager = PlaceOrderManager_.getInstance_(getContext());
        mCouponManager = CouponManager_.getInstance_(getContext());
        mDishManager = DishManager_.getInstance_(getContext());
        mGeneralInfoManager = GeneralInfoManager_.getInstance_(getContext());
        mOrderManager = OrderManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderDishListView build(Context context, AttributeSet attrs) {
        OrderDishListView_ instance = new OrderDishListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderDishListView build(Context context, AttributeSet attrs, int defStyle) {
        OrderDishListView_ instance = new OrderDishListView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once inflation notifies; the three views are bound before init, so init can use
        // them.
        mOrderSummary = ((TextView) hasViews.findViewById(R.id.order_summary));
        mEmptyView = hasViews.findViewById(R.id.empty_view);
        mWidgetView = ((WidgetView) hasViews.findViewById(R.id.order_list));
        init();
    }

    @Override
    public void fillData(final List<OrderDishItem> orderDishItemList, final int totalCount, final double totalPrice, final List<CouponInfo> couponInfoList) {
        // Posting makes the caller return before the widgets are built, even when it is already on
        // the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                OrderDishListView_.super.fillData(orderDishItemList, totalCount, totalPrice, couponInfoList);
            }
        });
    }

    @Override
    public void getOrderInfo(final OrderDetailInfo info) {
        // The base method catches Exception itself, so only other throwables, such as errors,
        // reach the default uncaught handler here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    OrderDishListView_.super.getOrderInfo(info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),e);
                }
            }
        });
    }
}
