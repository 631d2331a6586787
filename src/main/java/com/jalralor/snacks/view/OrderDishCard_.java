/*
 * Supplies OrderDishCard's wiring: it injects the manager beans in the constructor, inflates the
 * layout once, binds the views and click listeners, and then calls init. It also moves
 * getOrderInfo onto BackgroundExecutor and fillData onto the main looper, so loading and drawing
 * run on different threads. Instances come from the build factories or from layout inflation, and
 * both paths end in onFinishInflate.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.manager.CouponManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.OrderManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderDishCard_ extends OrderDishCard implements HasViews,
		OnViewChangedListener {

	/**
	 * Keeps the layout from being inflated twice when both build and the framework call
	 * onFinishInflate.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Bound to the main looper, so a posted fillData runs on the UI thread no matter which thread
	 * posts it.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	public OrderDishCard_(Context context) {
		super(context);
		init_();
	}

	public OrderDishCard_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public OrderDishCard_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	/**
	 * A view created in code is not inflated from XML, so build calls onFinishInflate itself; the
	 * flag stops a second inflation.
	 */
	public static OrderDishCard build(Context context) {
		OrderDishCard_ instance = new OrderDishCard_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// Inflates the layout into this view; the notification then runs onViewChanged to bind the
		// views.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_order_dish_card, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	/**
	 * Swaps in this view's notifier while registering and restores the previous one afterwards, so
	 * other views being built at the same time keep their own notifier.
	 */
	private void init_() {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mDishManager = DishManager_.getInstance_(getContext());
		mCouponManager = CouponManager_.getInstance_(getContext());
		mOrderManager = OrderManager_.getInstance_(getContext());
		mPlaceOrderManager = PlaceOrderManager_.getInstance_(getContext());
		mGeneralInfoManager = GeneralInfoManager_.getInstance_(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static OrderDishCard build(Context context, AttributeSet attrs) {
		OrderDishCard_ instance = new OrderDishCard_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static OrderDishCard build(Context context, AttributeSet attrs,
			int defStyle) {
		OrderDishCard_ instance = new OrderDishCard_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// An id missing from the layout leaves its field null; the listener blocks below check for
		// that.
		mOrderSummary = (TextView) hasViews.findViewById(R.id.order_summary);
		start_money_textView = (TextView) hasViews.findViewById(R.id.start_money_textVifew);
		mEmptyView = hasViews.findViewById(R.id.empty_view);
		delivery_fee_textView = (TextView) hasViews.findViewById(R.id.delivery_fee_textView);
		mScrollView = (ScrollView) hasViews.findViewById(R.id.scrollView);
		mDishList = (LinearLayout) hasViews.findViewById(R.id.dish_list);
		if (delivery_fee_textView != null) {
			delivery_fee_textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onDeliveryFeeClicked();
				}
			});
		}
		View clearOrderView = hasViews.findViewById(R.id.clear_order_imageView);
		if (clearOrderView != null) {
			clearOrderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClearButtonClicked();
				}
			});
		}
		// init runs last, after every view field is bound.
		init();
	}

	@Override
	public void fillData(final List<OrderDishItem> orderDishItemList,
			final int totalCount, final float totalPrice,
			final List<CouponInfo> couponInfoList) {
		// fillData returns at once; the rows are drawn later on the main thread.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				OrderDishCard_.super.fillData(orderDishItemList, totalCount,
						totalPrice, couponInfoList);
			}
		});
	}

	@Override
	public void getOrderInfo(final String orderNo) {
		// The task has an empty id, zero delay and an empty serial key.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					OrderDishCard_.super.getOrderInfo(orderNo);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
