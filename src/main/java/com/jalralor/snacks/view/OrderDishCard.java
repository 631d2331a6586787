/*
 * Shows the dish rows and price summary of an order: either the cart held in the place-order
 * manager (no order number) or a stored order loaded by its number. showOrder and showCurrentOrder
 * both go through getOrderInfo, which reads data off the main thread, sets the mode flags and
 * hands the results to fillData to build one row widget per dish. While the cart is shown,
 * event-bus handlers keep the rows, the summary and the empty state in step with the manager, and
 * each row writes count edits back into it. mOrderNo is the shared mode switch: empty means cart
 * mode, and the event handlers and the fee lookup check it.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.event.OpenTimeInfoChangedEvent;
import com.jalralor.snacks.event.OrderDishClearedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.event.SelectCouponUpdatedEvent;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.OrderUtils;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.snacks.view.widget.OrderDeliveryFeeWidget;
import com.jalralor.snacks.view.widget.OrderDeliveryFeeWidget_;
import com.jalralor.snacks.view.widget.OrderDishItemWidget;
import com.jalralor.snacks.view.widget.OrderDishItemWidget_;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.Widget;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Inflates view_order_dish_card; the underscore subclass injects the beans and binds the views
 * before init runs.
 */
@EViewGroup(R.layout.view_order_dish_card)
public class OrderDishCard extends RelativeLayout {
	@Bean
	CouponManager mCouponManager;
	@Bean
	DishManager mDishManager;
	@Bean
	GeneralInfoManager mGeneralInfoManager;
	@ViewById(R.id.order_summary)
	TextView mOrderSummary;
	@ViewById(R.id.start_money_textVifew)
	TextView start_money_textView;
	@ViewById(R.id.empty_view)
	View mEmptyView;
	@ViewById(R.id.delivery_fee_textView)
	TextView delivery_fee_textView;
	@Bean
	OrderManager mOrderManager;
	@Bean
	PlaceOrderManager mPlaceOrderManager;
	@ViewById(R.id.dish_list)
	LinearLayout mDishList;
	@ViewById(R.id.scrollView)
	ScrollView mScrollView;

	private Widget mClearButtonItem;
	private GroupWidget mClearButtonGroupWidget;
	private GroupWidget mCouponGroupWidget;
	private GroupWidget mDeliveryFeeGroupWidget;
	/**
	 * Created on the first updateDeliveryFee call and reused after that.
	 */
	private OrderDeliveryFeeWidget mDeliveryFeeItem;
	private GroupWidget mDishGroupWidget;
	/**
	 * When non-null, updateDeliveryFee sets its price text to the negated delivery fee.
	 */
	private OrderDishItemWidget mFreeDeliveryWidget;
	/**
	 * Null or empty means the cart is shown; otherwise it holds a stored order's number. It is
	 * written on the background thread in getOrderInfo and read by the main-thread event handlers.
	 */
	private String mOrderNo;
	/**
	 * Loaded only in stored-order mode; getDeliveryFee reads its fee in that mode.
	 */
	private OrderDetailInfo mOrderDetailInfo;
	private boolean mShowCouponGroup = true;
	/**
	 * Passed to each new row as countEditable: true for the cart, false for a stored order.
	 */
	private boolean mOrderEditable = true;

	public OrderDishCard(Context context) {
		super(context);
	}

	public OrderDishCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderDishCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	void init() {
		ViewUtils.setEventAware(this);
	}

	/**
	 * Rows built for a stored order are read-only, and its coupons come from the order detail.
	 */
	public void showOrder(String orderNo) {
		getOrderInfo(orderNo);
	}

	/**
	 * Passing null selects cart mode in getOrderInfo.
	 */
	public void showCurrentOrder() {
		getOrderInfo(null);
	}

	/**
	 * Runs off the main thread through the subclass override; the views are touched only through
	 * fillData, which posts back to the main thread.
	 */
	@Background
	protected void getOrderInfo(String orderNo) {
		try {
			List<OrderDishItem> orderDishItemList;
			int totalCount;
			float totalPrice;
			List<CouponInfo> couponInfoList = new ArrayList<CouponInfo>();
			// Set before loading, so the mode holds even if the loading below throws.
			mOrderNo = orderNo;
			// Cart mode reads the live cart and the selected coupons, and hides the coupon group.
			if (StringUtils.isEmpty(orderNo)) {
				orderDishItemList = mPlaceOrderManager.getDishList();
				totalCount = mPlaceOrderManager.getTotalCount();
				totalPrice = mPlaceOrderManager.getTotalDishPrice();
				couponInfoList = mCouponManager.getSelectedCouponList();
				mOrderEditable = true;
				mShowCouponGroup = false;
			} else {
				// Stored-order mode takes its totals from the detail; a null coupon list leaves
				// the empty list in place.
				mOrderDetailInfo = mOrderManager.getDetailInfo(orderNo);
				orderDishItemList = mOrderDetailInfo.getDishList();
				totalCount = OrderUtils.getTotalCount(mOrderDetailInfo);
				totalPrice = (float) mOrderDetailInfo.getTotalFee();
				if (mOrderDetailInfo.getCouponList() != null) {
					couponInfoList = mOrderDetailInfo.getCouponList();
				}
				mOrderEditable = false;
				mShowCouponGroup = true;
			}
			fillData(orderDishItemList, totalCount, totalPrice, couponInfoList);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	@UiThread
	protected void fillData(List<OrderDishItem> orderDishItemList,
			int totalCount, float totalPrice, List<CouponInfo> couponInfoList) {
		// The fee and minimum-order labels come from the general manager in both modes.
		initdeliveryfee();
		
		updateSummary(totalCount, totalPrice);
		// An empty list shows the empty view. Up to three rows let the scroll view wrap its
		// content; four or more cap it at 200 dp, so five dishes scroll inside a 200 dp box.
		if (orderDishItemList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			if (orderDishItemList.size() <= 3) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mScrollView.setLayoutParams(params);
			} else {
				mScrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimen.dp2pixel(200)));
			}
		}
		// Rows are appended to whatever mDishList already holds.
		for (OrderDishItem orderDishItem : orderDishItemList) {
			addDishItem(orderDishItem);
		}
	}

	/**
	 * A non-empty mOrderNo means a stored order is shown, and its rows must not follow cart
	 * changes.
	 */
	public void onEventMainThread(OrderDishUpdatedEvent event) {
		if (!StringUtils.isEmpty(mOrderNo)) {
			return;
		}
		updateSummary(mPlaceOrderManager.getTotalCount(), mPlaceOrderManager.getTotalDishPrice());
		// A clear event drops every row; any other update changes, removes or adds the single row
		// for the event's dish.
		if (event instanceof OrderDishClearedEvent) {
			mDishList.removeAllViews();
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			updateDishItem(event.getDishId(), event.getCount());

		}
		// Visibility follows the manager's total, not the row count: a total of 0 hides the list
		// and the scroll view and shows the empty view.
		if(mPlaceOrderManager.getTotalCount()>0)
		{
			mEmptyView.setVisibility(View.GONE);
			mDishList.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.VISIBLE);
		}else{
			mEmptyView.setVisibility(View.VISIBLE);
			mDishList.setVisibility(View.GONE);
			mScrollView.setVisibility(View.GONE);
		}
		initdeliveryfee();
	}

	/**
	 * Uses the manager's getTotalPrice rather than the dish-only total, and runs in either mode.
	 */
	public void onEventMainThread(SelectCouponUpdatedEvent event) {
		updateSummary(mPlaceOrderManager.getTotalCount(), mPlaceOrderManager.getTotalPrice());
	}

	/**
	 * totalCount is accepted, but only the price reaches the text. The pattern 0.## drops trailing
	 * zeros and rounds to two places: 12.0 gives 12, 12.5 gives 12.5, 3.456 gives 3.46.
	 */
	private void updateSummary(int totalCount, double totalPrice) {
		DecimalFormat format = new DecimalFormat("0.##");
		mOrderSummary.setText(Res.getString(R.string.item_dish_all_price,
				format.format(totalPrice)));
	}

	/**
	 * Finds the row tagged with the dish id. A positive count sets the count and the line price,
	 * unitPrice times count (2.5 × 3 gives 7.5). Zero or less removes the row and resizes the
	 * scroll view with fillData's three-row rule.
	 */
	private void updateDishItem(long dishId, int count) {
		Widget widget = findByTag(dishId, mDishList);
		if (widget instanceof OrderDishItemWidget) {
			
			if (count > 0) {
				final OrderDishItemWidget orderDishItemWidget = ((OrderDishItemWidget) widget);
				((OrderDishItemWidget) widget).count(count);
				DecimalFormat format = new DecimalFormat("0.##");
				orderDishItemWidget.price(Res.getString(
						R.string.item_dish_unit_price,
						format.format(orderDishItemWidget.unitPrice * count)));
			} else {
				mDishList.removeView(widget);
				if (mDishList.getChildCount() <= 3) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mScrollView.setLayoutParams(params);
				} else {
					mScrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimen.dp2pixel(200)));
				}
			}

		} else {
			// No row exists yet, so one is added from the manager's item; a dish the manager no
			// longer holds is skipped.
			final OrderDishItem orderDishItem = mPlaceOrderManager
					.getDishItemById(dishId);
			if (orderDishItem != null) {
				addDishItem(orderDishItem);
			}
		}
	}

	/**
	 * Each row is tagged with its dishId so that findByTag can locate it later. The listeners
	 * capture orderDishItem, so they always act on the dish id the row was built with.
	 */
	private void addDishItem(final OrderDishItem orderDishItem) {
		DecimalFormat format = new DecimalFormat("0.##");
		mDishList.addView(OrderDishItemWidget_.build(App.get())
				.name(orderDishItem.dishName)
				.unitPrice(orderDishItem.unitPrice)
				.price(Res.getString(
						R.string.item_dish_unit_price,
						format.format(orderDishItem.unitPrice
								* orderDishItem.count)))
				.tag(orderDishItem.dishId)
				.count(orderDishItem.count)
				.countEditable(mOrderEditable)
				.noDivider()
				.countStyle()
				.onCountClick(new CountView.OnCountClick() {

					// Returning true blocks the increment once the dish's purchase limit is reached
					@Override
					public boolean onPlusClick() {
						
						// If the lookup fails, a new DishInfo is used so the check below still
						// runs.
						DishInfo dish;
						try {
							dish = mDishManager
									.getByDishId(orderDishItem.dishId);
						} catch (SQLException e) {
							e.printStackTrace();
							dish = new DishInfo();
						}
						// Blocks the step when the manager's count plus one exceeds the limit. For
						// example, with limitNum 2 and 2 already in the cart, 3 > 2, so the dialog
						// shows and true is returned.
						if (dish.limitRule != null
								&& mPlaceOrderManager
										.getDishCount(dish.dishId) + 1 > dish.limitRule.limitNum) {
							final MyDialog2 dialog2 = new MyDialog2(getContext(),DishInfo.getTip(dish), "确定");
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
						return false;
					}

					@Override
					public boolean onMinusClick() {
						// A cart total of 1 means this press empties it, so a clear event is
						// posted; returning false lets the decrement go ahead.
						if (mPlaceOrderManager.getTotalCount() == 1){
							EventBusUtils.post(new OrderDishClearedEvent());}
						return false;
					}
				}).onCountChange(new CountView.CountChangedListener() {

					@Override
					public void onCountChanged(CountView countView,
							int newCount, boolean isChangedByUser) {
						// Only changes flagged as made by the user are written back to the
						// manager.
						if (isChangedByUser) {
							mPlaceOrderManager.setDishCount(orderDishItem.dishId,
									newCount);
						}
					}
				}));
	}

	/**
	 * Builds the fee widget into mDeliveryFeeGroupWidget on first use, then sets the fee given by
	 * getDeliveryFee.
	 */
	private void updateDeliveryFee() {

		double deliveryFee = getDeliveryFee();
		if (mDeliveryFeeItem == null) {
			mDeliveryFeeItem = OrderDeliveryFeeWidget_.build(App.get());
			mDeliveryFeeGroupWidget.addWidget(mDeliveryFeeItem);
		}
		mDeliveryFeeItem.setDeliveryFee(deliveryFee);
		
		if (mFreeDeliveryWidget != null) {
			mFreeDeliveryWidget.price(Res.getString(
					R.string.item_coupon_description, -deliveryFee));
		}
	}

	/**
	 * Cart mode uses the current general fee; a stored order uses the fee recorded on its detail.
	 */
	private double getDeliveryFee() {
		double deliveryFee;
		if (StringUtils.isEmpty(mOrderNo)) {
			deliveryFee = mGeneralInfoManager.getDeliveryFee();
		} else
			deliveryFee = mOrderDetailInfo.deliveryFee;
		return deliveryFee;
	}

	/**
	 * Searches the direct children in order. Group widgets are searched through their own
	 * findByTag, and plain widgets match when their tag equals the given tag. Returns the first
	 * match, or null. A long id boxes to Long, so it only matches a Long tag.
	 */
	public Widget findByTag(Object tag, LinearLayout mLayoutBase) {

		for (int i = 0; i < mLayoutBase.getChildCount(); i++) {

			View v = mLayoutBase.getChildAt(i);
			if (v instanceof GroupWidget) {
				Widget result = ((GroupWidget) v).findByTag(tag);
				if (result != null)
					return result;
			} else if (v instanceof Widget) {
				Widget widget = (Widget) v;
				Object widgetTag = widget.getWidgetTag();
				if (widgetTag != null && widgetTag.equals(tag))
					return widget;
			}

		}
		return null;

	}

	/**
	 * Asks for confirmation, and only OK clears the manager; the card's own views are not changed
	 * here.
	 */
	@Click(R.id.clear_order_imageView)
	void onClearButtonClicked() {
		new AlertDialogFragment.Builder()
				.setMessage(
						R.string.dialog_message_confirm_clear_order_dish_list)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPlaceOrderManager.clear();
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.create().show();
	}
	

	  /**
	   * Opens the fee-rule page, at the general manager's URL, as a separate activity.
	   */
	  @Click(R.id.delivery_fee_textView)
	    void onDeliveryFeeClicked() {
		  WebFragment_.builder()
			.title(Res.getString(R.string.act_title_delivery_fee_rule))
			.url(mGeneralInfoManager.getDeliveryFeeDescriptionUrl()).build()
			.showAsActivity();
	    }
	  
	/**
	 * Both labels append fixed text to the number's default string form, with none of the
	 * DecimalFormat rounding the summary uses.
	 */
	void initdeliveryfee()
	  {
		  delivery_fee_textView.setText(mGeneralInfoManager.getDeliveryFee()+"元送餐费");

		  start_money_textView.setText(mGeneralInfoManager.getStartMoney()+"元起送");
	  }

	/**
	 * Re-reads the fee and minimum labels on each opening-time change event.
	 */
	public void onEventMainThread(OpenTimeInfoChangedEvent event) {
		this.initdeliveryfee();
	}
}
