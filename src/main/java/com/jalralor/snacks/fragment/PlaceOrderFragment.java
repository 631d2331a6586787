/*
 * Builds the checkout form and runs order placement. On view setup it starts loading coupon limit
 * rules in the background and asks the server for a priced virtual order for the default address.
 * It then rebuilds every form widget from that quote on the UI thread. Address and coupon events
 * ask for a new quote, and dish changes update the price in place. Submitting validates the form,
 * requires an address and saves the expected time and notes to preferences. It then creates the
 * order in the background: a zero total is paid directly, and any other total opens the order
 * preview.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.jalralor.libs.network.Request;
import com.jalralor.libs.network.exception.LoginNeededException;
import com.jalralor.libs.view.checkedit.CharLengthValidator;
import com.jalralor.skel.app.App;
import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.Policy;
import com.jalralor.snacks.entity.ViturlOrderInfo;
import com.jalralor.snacks.event.AddressSelectEvent;
import com.jalralor.snacks.event.BaseEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.event.SelectCouponUpdatedEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.pay.OrderPlatform;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.widget.AsyncLoadWidget;
import com.jalralor.widget.ButtonWidget;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.InputWidget;
import com.jalralor.widget.SpinnerWidget;
import com.jalralor.widget.TextNewsWidget;
import com.jalralor.widget.TitleTextWidget;
import com.jalralor.widget.view.ChoiceTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment 
public class PlaceOrderFragment extends BaseWidgetFragment {

	/**
	 * Tags let widgets be found later through findByTag; the extra-info tag is how saveInput reads
	 * the notes field.
	 */
	private static final String TAG_EXTRA_INFO = "tag_extra_info";
	private static final String TAG_PHONE = "tag_phone";
	private static final String TAG_NAME = "tag_name";
	private static final String TAG_ADDRESS = "tag_address";
	@Pref LocalInfoPref_ mPref;
	@Bean OrderManager mOrderManager;
	@Bean GeneralInfoManager generalInfoManager;
	@Bean PlaceOrderManager mPlaceOrderManager;
	@Bean UserManager mUserManager;
	@Bean AddressManager mAddressManager;
	@Bean CityManager mCityManager;
	@Bean CouponManager couponManager;
	private SpinnerWidget expectedtimeWidget;
	OrderPlatform orderPlatform;
	TitleTextWidget mPriceWidget;
	InputWidget mExplainWidget;
	TextNewsWidget mAddressTextView;
	GroupWidget mDishInfoGroupWidget;
	GroupWidget mCouponGroupWidget;
	GroupWidget mOrderGroupWidget;
	/**
	 * Id of the chosen expected delivery time, where -1 means none. saveInput stores it and each
	 * rebuild passes it back as the default selection, so the choice survives a new quote.
	 */
	long position = -1;
	AsyncLoadWidget.AsyncDataLoader<List<ChoiceTextView.DataItem>> loader;
	ButtonWidget buttonWidget;

	@AfterViews
	void init() {
		setTitle("下订单");
		initConponLimit();
		// The loader is created once per fragment instance and handed to the spinner.
		if (loader == null) {
			loader = new AsyncLoadWidget.AsyncDataLoader<List<ChoiceTextView.DataItem>>() {

				@Override
				public List<ChoiceTextView.DataItem> doLoadData() throws Throwable {
					// Fetches the delivery time strings offered by the server when the spinner
					// loads its choices.
					List<String> times = new Request().path("/order/expect_times").parseAsList(String.class);
					List<ChoiceTextView.DataItem> result = new ArrayList<ChoiceTextView.DataItem>();
					for (String str : times) {
						// Each time item gets its list index as id, so the saved selection can be
						// restored by id.
						result.add(new ChoiceTextView.DataItem(result.size(), str));
					}
					return result;
				}

			};
		}
		// The spinner is built before the quote is requested because initWidgets adds it to the
		// delivery group.
		expectedtimeWidget = new SpinnerWidget(App.get()).title("期望送达").hint("点击设置期望送达时间").defaultSelectedId(position).asyncLoader(loader);
		// No form widgets exist until this background quote returns and initWidgets runs.
		getViturlOrder(mAddressManager.getDefaultAddressInfo());
	}

	private void initAddress() {

		if (!mAddressManager.hasAddress()) {
			AddressListFragment_.builder().isSelectAddress(true).build().showAsActivity();
		}
	}

	/**
	 * Runs off the UI thread; an IOException is only printed and the screen carries on.
	 */
	@Background     
	protected void initConponLimit() {
		try {
			couponManager.initLimitRule();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves the expected time and notes whenever the screen stops, not only on submit.
		saveInput();
	}

	@UiThread
	void initWidgets(ViturlOrderInfo info) {
		// Each quote rebuilds the form from scratch; the notes field and coupon group are kept as
		// objects and reused, so typed notes survive the rebuild.
		mWidgetView.clear();
		{
			// The total is shown with two decimals, so 12.5 becomes "12.50元".
			addWidget(mOrderGroupWidget = new GroupWidget(App.get()).title("订单金额").addWidget(mPriceWidget = new TitleTextWidget(App.get()).text(String.format("%.2f元", info.totalPrice)).button("查看点餐单").buttonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderDishListFragment_.builder().build().showAsActivity();
				}
			})).tag(TAG_ADDRESS));
			// Adds one row per policy in the quote under the order amount group.
			for (Policy policyInfo : info.policy) {
				mOrderGroupWidget.addWidget(new TitleTextWidget(App.get()).title(policyInfo.getPolicyName()).text(policyInfo.name).textGravity(Gravity.RIGHT));
			}
		}
		// The previous delivery group is emptied before the reused notes field and spinner go into
		// a new group.
		if (mDishInfoGroupWidget != null) {
			mDishInfoGroupWidget.removeAllChild();
		}
		GroupWidget groupWidget = new GroupWidget(App.get()).title("送餐信息")
				.addWidget(mAddressTextView = new TextNewsWidget(App.get()).title(mAddressManager.hasAddress() ? mAddressManager.getDefaultAddressInfo().toString() : "").hint("点击选择送餐地址").clickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AddressListFragment_.builder().isSelectAddress(true).build().showAsActivity();
					}
				}));

		// The notes field accepts 0 to 50 characters. The expected time spinner is added only when
		// getIfOpen returns false, and it keeps the saved selection.
		addWidget(mDishInfoGroupWidget = groupWidget.addWidget(mExplainWidget != null ? mExplainWidget : (mExplainWidget = new InputWidget(App.get()).tag(TAG_EXTRA_INFO).title("要求说明").hint("不得超过50个字")
				.validator(new CharLengthValidator(App.get(), 0, 50))))
				.addWidgetIf(!generalInfoManager.getIfOpen(),
						expectedtimeWidget.defaultSelectedId(position)));
		// The coupon group is refilled from the same quote and then appended below the delivery
		// group.
		fillConponWidget(info);
		addWidget(mCouponGroupWidget);
		// 提交订单
		addWidget(buttonWidget = new ButtonWidget(App.get()).marginTopResId(R.dimen.view_margin_vertical).text("提交订单").noDivider().click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click creates the order only when validation passes and an address exists;
				// input is saved before the order is created.
				if (validate()) {
					if (!mAddressManager.hasAddress()) {
						ToastUtils.showTestToast("请选择送餐地址");
					} else {
						saveInput();
						createOrder();
					}
				}
			}
		}));
	}

	/**
	 * Reuses the coupon group across rebuilds, emptying it first. Each coupon in the quote gets a
	 * row whose button deselects it and posts SelectCouponUpdatedEvent, which this fragment
	 * answers with a new quote. The last row opens the coupon list in selection mode.
	 */
	private void fillConponWidget(final ViturlOrderInfo info) {
		if (mCouponGroupWidget != null)
			mCouponGroupWidget.removeAllChild();
		else
			mCouponGroupWidget = new GroupWidget(App.get()).title("兑换券");
		List<CouponInfo> list = info.coupons;
		for (final CouponInfo couponInfo : list) {			
			mCouponGroupWidget.addWidget(new TitleTextWidget(App.get()).title(couponInfo.couponName).button("不用了").buttonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					couponManager.deselectCoupon(couponInfo);
					EventBusUtils.post(new SelectCouponUpdatedEvent());
				}
			}));
		}
		mCouponGroupWidget.addWidget(new TextNewsWidget(App.get()).title("使用兑换券").clickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CouponListFragment_.builder().isSelectCoupon(true).build().showAsActivity();
			}
		}));
	}

	/**
	 * Writes the selected time text and the notes to preferences and remembers the selection id.
	 * If no notes widget is found, an empty string is stored.
	 */
	private void saveInput() {
		String expectedtime = expectedtimeWidget.getSelectedText();
		mPref.expectedTime().put(expectedtime);
		InputWidget explainWidget = (InputWidget) findByTag(TAG_EXTRA_INFO);
		CharSequence explain = explainWidget != null ? explainWidget.getText() : "";
		mPref.orderExtraInfo().put(explain.toString());
		position = expectedtimeWidget.getSelectedId();
	}

	/**
	 * Refreshes the phone row when a widget with the phone tag exists; the button reads "验证手机号码"
	 * for an empty number and "更换手机号" otherwise.
	 */
	public void onEventMainThread(UserProfileUpdatedEvent event) {
		TitleTextWidget phoneWidget = (TitleTextWidget) findByTag(TAG_PHONE);
		if (phoneWidget == null) {
			return;
		}
		String phone = mUserManager.getPhoneNum();
		phoneWidget.text(phone).button(StringUtils.isEmpty(phone) ? "验证手机号码" : "更换手机号");
	}

	/**
	 * Runs in the background. When the cached order's total fee is 0 it goes straight to
	 * directPay; otherwise it opens the order detail in preview mode. A login error also triggers
	 * toLogin, and every error is passed to the handler. The loading dialog is closed in the
	 * finally block either way.
	 */
	@Background void createOrder() {
		try {
			showLoadingDialog();
			String orderNo = mOrderManager.createOrder();
			if (mOrderManager.getmCachedOrder().getTotalFee() == 0) {
				directPay(orderNo);
			} else
				OrderDetailFragment_.builder().orderNo(orderNo).isPreview(true).build().showAsActivity();
		} catch (Exception e) {
			if (e instanceof LoginNeededException)
				toLogin();
			ExceptionUtils.handleException(e);
		} finally {
			dismissLoadingDialog();
		}
	}

	/**
	 * Logs out and closes this screen, then starts login as a new task, since it is launched from
	 * the application context.
	 */
	@UiThread void toLogin() {
		mUserManager.logout();
		finish();
		LoginActivity_.intent(App.get()).type(0).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
	}

	/**
	 * Success leads to afterPay; a failed payment is ignored here.
	 */
	@UiThread void directPay(String orderNo) {
		orderPlatform = new OrderPlatform(getActivity());
		orderPlatform.setPayCallback(new OrderPlatform.PayCallback() {
			@Override
			public void onSuccess(String orderNo) {
				afterPay(orderNo);
			}

			@Override
			public void onFail(String orderNo) {
			}
		});
		orderPlatform.payOrder(orderNo, 1, 0 , 0);
	}

	/**
	 * Clears the pending order state and finishes the other activities. It then restarts home with
	 * clear-task flags and stacks the order list and this order's detail, marked as just placed.
	 */
	@UiThread protected void afterPay(CharSequence orderNo) {
		mPlaceOrderManager.clear();
		BaseActivity.ActivityStackControlUtil.finishAllActivityWithout(getActivity());
		finish();
		HomeActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
		OrderListFragment_.builder().build().showAsActivity();
		OrderDetailFragment_.builder().orderNo(String.valueOf(orderNo)).isJustNow(true).build().showAsActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A chosen address becomes the manager's default and is quoted anew. A coupon change requotes
	 * with the current default address. A dish change only rewrites the price text, with no server
	 * call.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof AddressSelectEvent) {
			final AddressSelectEvent addressSelectEvent = (AddressSelectEvent) event;
			mAddressManager.defaultAddressInfo = addressSelectEvent.getAddressInfo();
			getViturlOrder(addressSelectEvent.getAddressInfo());
		} else {
			if (event instanceof SelectCouponUpdatedEvent) {
				getViturlOrder(mAddressManager.getDefaultAddressInfo());
			} else {
				if (event instanceof OrderDishUpdatedEvent) {
					mPriceWidget.text(String.format("%.2f元", mPlaceOrderManager.getTotalPrice()));
				}
			}
		}
	}

	public void onEventMainThread(OrderDishUpdatedEvent event) {
		// Closes checkout once the last dish has been removed.
		if (mPlaceOrderManager.getTotalCount() == 0) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Pending order state is cleared only when an order number was assigned.
		if (!TextUtils.isEmpty(mPlaceOrderManager.getOrderNo())) {
			mPlaceOrderManager.clear();
		}
		super.onDestroy();
	}
	
	@Background
	public void getViturlOrder(AddressInfo info){
		try {
			showLoadingDialog();
			ViturlOrderInfo infos = mOrderManager.createVirtureOrder(info);
			initWidgets(infos);
		} catch (Exception e) {
			e.printStackTrace();
	        if(e instanceof LoginNeededException) 
	        	toLogin();
	        // Errors are logged and reported to the user, leaving the previous form, or
	        // none, on screen.
	        Log.d("result", e.toString());
	        if (!(e instanceof LoginNeededException))
	        	ExceptionUtils.handleException(e);
		} finally{
			dismissLoadingDialog();
		}
		
	}
}
