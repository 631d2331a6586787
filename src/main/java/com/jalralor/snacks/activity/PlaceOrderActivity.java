/*
 * Builds the order-placement form as list items inside a WidgetView, grouped into order amount, an
 * optional delivery time, delivery details, selected coupons and a submit button. Edited fields
 * are written to UserManager and the LocalInfoPref_ preferences on pause and before submitting.
 * placeOrder then reads those stored values, not the views, when it calls Server.createOrder. Each
 * network call runs in a background method and turns the pull-to-refresh spinner on and off on the
 * UI thread as a busy indicator. Coupon and dish events refresh the coupon group and total price,
 * and the screen closes when the dish count drops to zero.
 */
package com.jalralor.snacks.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.jalralor.utils.Logger;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.CityInfo.District;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.event.SelectCouponUpdatedEvent;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.CheckEditView.NotEmptyValidator;
import com.jalralor.snacks.view.ChoiceTextView;
import com.jalralor.snacks.view.ChoiceTextView.DataItem;
import com.jalralor.snacks.widget.CouponListItem;
import com.jalralor.snacks.widget.DeliveryAddressListItem;
import com.jalralor.snacks.widget.GroupListItem;
import com.jalralor.snacks.widget.HorizontalListItem;
import com.jalralor.snacks.widget.HorizontalTextArrowListItem;
import com.jalralor.snacks.widget.HorizontalTextListItem;
import com.jalralor.snacks.widget.ListItem;
import com.jalralor.snacks.widget.ListItem.AsyncDataLoader;
import com.jalralor.snacks.widget.SubmitButtonListItem;
import com.jalralor.snacks.widget.WidgetView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_widget)
public class PlaceOrderActivity extends PinBaseActivity {

	/**
	 * The two request codes route activity results to onCouponSelected and onVerifyPhoneNumDone.
	 */
	private static final int REQUEST_CODE_SELECT_COUPON = 0;
	private static final int REQUEST_CODE_VERIFY_PHONE_NUM = 1;

	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;

	@ViewById(R.id.layout_base)
	WidgetView mLayoutBase;

	@Pref
	LocalInfoPref_ mPref;

	@Bean
	PlaceOrderManager mPlaceOrderManager;

	@Bean
	CouponManager mCouponManager;

	@Bean
	UserManager mUserManager;
	@Bean
	GeneralInfoManager mGeneralInfoManager;

	@Bean
	OrderManager mOrderManager;

	@AfterViews
	protected void generateItems() {
		// The refresh listener is empty, so the layout serves only as a progress indicator that
		// the background methods switch with setRefreshing.
		ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(new int[] { 0 })
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {

					}
				}).setup(mPullToRefreshLayout);

		ListItem orderInfo = mLayoutBase.addItem(new GroupListItem().setTitle(R.string.item_group_order_info_title));
		// Kept in a field so refreshTotalPrice can rewrite the formatted total after dish or
		// coupon changes.
		mAmountListItem = mLayoutBase.addItemTo(orderInfo, new HorizontalListItem()
				.setTitle(R.string.item_amount_title)
				.setDescription(getString(R.string.item_amount_description, mPlaceOrderManager.getTotalPrice()))
				.setButton(R.string.item_amount_button_view_order).setButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(PlaceOrderActivity.this, OrderDishListActivity_.class));
					}
				}));
		// The delivery-time group is added only when getIsOpen is false. Otherwise
		// mDeliveryTimeListItem stays null and placeOrder sends the default mDeliveryTime text.
		if (!mGeneralInfoManager.getIsOpen()) {
			ListItem deliveryTime = mLayoutBase.addItem(new GroupListItem().setTitle("期望送达时间"));
			// Tapping the description starts deliveryTime, which fetches the choices from the
			// server.
			mDeliveryTimeListItem = mLayoutBase.addItemTo(
					deliveryTime,
					new HorizontalTextArrowListItem()
							.setTitle("送达时间")
							.setDescription(mDeliveryTime).setDescriptionEditable(true)
							.setDescriptionOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									deliveryTime();
								}
							})

			);
		}
		ListItem deliveryInfo = mLayoutBase.addItem(new GroupListItem().setTitle(R.string.item_group_delivery_info_title));
		// The city and district spinners in this item are filled later by mServiceAreaAsyncLoader,
		// which also saves the user's choices to preferences.
		mLayoutBase.addItemTo(deliveryInfo, new DeliveryAddressListItem(this)
				.setTitle(R.string.item_delivery_address_title)
				.setAsyncDataLoader(mServiceAreaAsyncLoader));

		// Prefilled from UserManager; the NotEmptyValidator makes mLayoutBase.validate fail while
		// this field is blank, which blocks submitting.
		mDetailedAddressListItem = mLayoutBase.addItemTo(deliveryInfo, new HorizontalListItem()
				.setTitle(R.string.item_detailed_address_title)
				.setDescription(mUserManager.getAddress())
				.setDescriptionMultiLine(true)
				.setDescriptionHint(R.string.item_detailed_address_description_hint)
				.setDescriptionEditable(true)
				.setDescriptionValidator(new NotEmptyValidator(
						R.string.item_detailed_address_description_validator_info)));

		mNameListItem = mLayoutBase.addItemTo(deliveryInfo, new HorizontalListItem()
				.setTitle(R.string.item_customer_name_title)
				.setDescription(mUserManager.getName())
				.setDescriptionHint(R.string.item_customer_name_description_hint)
				.setDescriptionEditable(true)
				.setDescriptionValidator(new NotEmptyValidator(R.string.item_customer_name_description_validator_info)));

		// One listener serves both the text and the button, so the phone number changes only
		// through the verification screen, whose result lands in onVerifyPhoneNumDone.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PlaceOrderActivity.this, ValidatePhoneNumActivity_.class),
						REQUEST_CODE_VERIFY_PHONE_NUM);
			}
		};

		mPhoneListItem = mLayoutBase.addItemTo(deliveryInfo, new HorizontalTextListItem()
				.setTitle(R.string.item_customer_tel_title)
				.setDescription(mUserManager.getPhoneNum())
				.setDescriptionHint(R.string.item_customer_tel_description_hint)
				.setButton(R.string.item_customer_tel_button_validate)
				.setDescriptionValidator(new NotEmptyValidator(R.string.item_customer_tel_description_validator_info))
				.setDescriptionOnClickListener(listener)
				.setButtonOnClickListener(listener));

		// Unlike the other fields, requirements have no validator and may be empty; the text is
		// prefilled from the orderExtraInfo preference.
		mRequirementsListItem = mLayoutBase.addItemTo(deliveryInfo, new HorizontalListItem()
				.setTitle(R.string.item_requirements_title)
				.setDescription(mPref.orderExtraInfo().get())
				.setDescriptionMultiLine(true)
				.setDescriptionHint(R.string.item_requirements_description_hint)
				.setDescriptionEditable(true));

		// The cast is needed because addItem returns ListItem. visibleEvenIfEmpty keeps the group
		// and its picker button visible when no coupon is selected.
		mCouponListItem = (GroupListItem) mLayoutBase.addItem(new GroupListItem().setTitle(R.string.item_group_coupons_title)
				.setButton(R.string.item_group_coupons_button_show_coupons).visibleEvenIfEmpty()
				.setButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PlaceOrderActivity.this, CouponListActivity_.class);
						startActivityForResult(intent, REQUEST_CODE_SELECT_COUPON);
					}
				}));

		updateCouponList();

		mLayoutBase.addItem(new SubmitButtonListItem().setButton(R.string.item_submit_button_place_order)
				.setButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// saveInput must run before placeOrder, because placeOrder sends the
						// stored address, name and requirements rather than reading them from the
						// views.
						if (mLayoutBase.validate()) {
							saveInput();
							placeOrder();
						}
					}
				}));
	}

	/**
	 * Rebuilds the coupon group from scratch, so repeated calls never duplicate rows; for example,
	 * three selected coupons always give exactly three rows.
	 */
	protected void updateCouponList() {
		mCouponListItem.removeAllChildItems();

		List<CouponInfo> selectedCoupons = mCouponManager.getSelectedCouponList();
		for (int i = 0, size = selectedCoupons.size(); i < size; ++i) {
			CouponInfo couponInfo = selectedCoupons.get(i);
			addCouponListItem(couponInfo);
		}

		mCouponListItem.refreshDivider();
	}

	/**
	 * Each row is tagged with the coupon code so deleteCouponListItem can find it later. Once an
	 * order number exists, removal first unlocks the coupon on the server in the background;
	 * otherwise the coupon is only deselected locally.
	 */
	private void addCouponListItem(final CouponInfo couponInfo) {
		mLayoutBase.addItemTo(
				mCouponListItem,
				new CouponListItem()
						.setTitle(couponInfo.couponName)
						.setDescription(Res.getString(R.string.item_coupon_description_valid_through, couponInfo.endDate))
						.setButton(R.string.item_coupon_button_remove)
						.setButtonOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(mPlaceOrderManager.getOrderNo())) {
									unlockCoupon(couponInfo);
								} else {
									mCouponManager.deselectCoupon(couponInfo);
								}
							}
						})
						.setTag(couponInfo.code));
	}

	private void deleteCouponListItem(final CouponInfo couponInfo) {
		mLayoutBase.deleteViewWithTag(couponInfo.code);
	}

	/**
	 * Copies the three editable fields into storage. The phone number is left out because it is
	 * set only by the verification screen, and the delivery time is left out because placeOrder
	 * reads it straight from its item.
	 */
	private void saveInput() {
		CharSequence detailedAddress = mDetailedAddressListItem.getDescription();
		mUserManager.updateAddress(detailedAddress.toString());

		CharSequence customerName = mNameListItem.getDescription();
		mUserManager.updateName(customerName.toString());

		CharSequence orderExtraInfo = mRequirementsListItem.getDescription();
		mPref.orderExtraInfo().put(orderExtraInfo.toString());
	}

	/**
	 * Action 1 adds a row for the coupon; any other value removes the row whose tag matches the
	 * coupon code. The total and the group divider are refreshed either way.
	 */
	public void onEventMainThread(SelectCouponUpdatedEvent event) {
		CouponInfo couponInfo = event.getCouponInfo();
		if (event.getAction() == 1) {
			addCouponListItem(couponInfo);
		} else {
			deleteCouponListItem(couponInfo);
		}
		refreshTotalPrice();
		mCouponListItem.refreshDivider();
	}

	public void onEventMainThread(OrderDishUpdatedEvent event) {
		refreshTotalPrice();
	}

	/**
	 * A count of zero closes the screen, for example after the last dish is removed on the dish
	 * list screen. Otherwise the amount text is reformatted with the current total.
	 */
	private void refreshTotalPrice() {
		int count = mPlaceOrderManager.getTotalCount();
		if (count == 0) {
			finish();
		} else {
			mAmountListItem.setDescription(getString(R.string.item_amount_description, mPlaceOrderManager.getTotalPrice()));
		}
	}

	/**
	 * Runs off the UI thread. Any exception, including from createOrder, goes to ExceptionUtils,
	 * and the finally block always stops the spinner, on success or failure.
	 */
	@Background
	public void placeOrder() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.setRefreshing(true);
				}
			});
			// Falls back to the default text when the delivery-time item was never added, that is
			// when getIsOpen was true.
			String deliveryTime = mDeliveryTime;
			if (mDeliveryTimeListItem != null) {
				deliveryTime = mDeliveryTimeListItem.getDescription().toString();
			}
			OrderDetailInfo info = Server.createOrder(mPlaceOrderManager.getDishList(), mPref.cityId().get(),
					mPref.deliveryDistrictId().get(), mUserManager.getAddress(), mUserManager.getName(),
					mUserManager.getPhoneNum(), mPref.orderExtraInfo().get(), mPlaceOrderManager.getOrderNo(),
					deliveryTime);
			// On success only, the new order number opens the detail screen; the call is posted to
			// the UI thread through @UiThread.
			showOrderDetailActivity(info.orderNo);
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

	/**
	 * The detail screen opens in preview mode, with the order number passed under the "order_no"
	 * key.
	 */
	@UiThread
	public void showOrderDetailActivity(String orderNo) {
		Intent intent = new Intent(this, OrderDetailActivity_.class);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("is_previewing", true);
		startActivity(intent);
	}

	/**
	 * The coupon is deselected only after the server unlock returns without an exception. If the
	 * unlock fails, the coupon stays selected and its row remains.
	 */
	@Background
	public void unlockCoupon(CouponInfo couponInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshLayout.setRefreshing(true);
			}
		});
		try {
			Server.unlockCoupon(mPlaceOrderManager.getOrderNo(), couponInfo.couponItemId);
			mCouponManager.deselectCoupon(couponInfo);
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

	/**
	 * resultCode is ignored, so the list is rebuilt even when the picker was cancelled.
	 */
	@OnActivityResult(REQUEST_CODE_SELECT_COUPON)
	protected void onCouponSelected(int resultCode) {
		updateCouponList();
	}

	/**
	 * Only RESULT_OK updates the row, reading the number the verification screen stored in
	 * UserManager.
	 */
	@OnActivityResult(REQUEST_CODE_VERIFY_PHONE_NUM)
	protected void onVerifyPhoneNumDone(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			mPhoneListItem.setDescription(mUserManager.getPhoneNum());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.act_title_place_order);
	}

	/**
	 * Saving on pause keeps edits when the user leaves for the dish list, the coupon picker or
	 * phone verification.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveInput();
	}

	/**
	 * The order state is cleared only when the activity is really finishing and an order number
	 * exists. A configuration-change destroy, or leaving before any order was created, keeps it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing() && !TextUtils.isEmpty(mPlaceOrderManager.getOrderNo())) {
			mPlaceOrderManager.clear();
		}
	}

	/**
	 * The hint appears at most once, because the flag is set to false before the dialog shows.
	 * Returning true stops the default home handling, so the screen closes only when the dialog
	 * button calls finish.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// On leaving with an unfinished order, show a one-time hint where to find it
		if (item.getItemId() == android.R.id.home && mPref.placeOrderShown().get()
				&& !TextUtils.isEmpty(mPlaceOrderManager.getOrderNo())) {
			mPref.placeOrderShown().put(false);
			AlertDialogFragment.Builder alertDialogFragment = new AlertDialogFragment.Builder();
			alertDialogFragment.setMessage("您可以在［我的>夜宵订单］查看未完成的订单。");
			alertDialogFragment.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialogFragment.create().show(mContext);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Shown as the initial delivery-time text; placeOrder sends it as is if no time is picked.
	 */
	final String mDeliveryTime = "设置时间(默认开始营业送达)";

	ListItem mAmountListItem;
	ListItem mPhoneListItem;
	ListItem mRequirementsListItem;
	ListItem mDetailedAddressListItem;

	ListItem mNameListItem;

	ListItem mDeliveryTimeListItem;
	GroupListItem mCouponListItem;

	/**
	 * Only IOException is caught here; the finally block always stops the spinner.
	 */
	@Background
	void deliveryTime() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.setRefreshing(true);
				}
			});
			List<String> times = Server.orderExpectTimes();
			deliveryTimeSuccess(times);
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

	/**
	 * Copies the times into an array for the dialog. The chosen entry becomes the item
	 * description, which placeOrder later reads as the delivery time.
	 */
	@UiThread
	void deliveryTimeSuccess(final List<String> times) {
		final String[] strs = new String[times.size()];
		for (int i = 0; i < times.size(); i++) {
			strs[i] = times.get(i);
		}
		new AlertDialogFragment.Builder().setTitle("选择送达时间").setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDeliveryTimeListItem.setDescription(strs[which]);
			}
		}).create().show(mContext);
	}

	/**
	 * Loads the city list through CityManager_, then fills the city spinner and wires city and
	 * district selection to the cityId and deliveryDistrictId preferences that placeOrder sends.
	 */
	private AsyncDataLoader mServiceAreaAsyncLoader = new AsyncDataLoader() {
		@Override
		public Object doLoadData() throws Throwable {
			return CityManager_.getInstance_(mContext).getCityList();
		}

		@Override
		public void onLoadSucceed(final ListItem listItem, Object data) {
			ChoiceTextView choiceCity = (ChoiceTextView) listItem.getViewById(R.id.delivery_address_spinner_city);

			// The unchecked cast relies on doLoadData returning CityManager's city list.
			List<CityInfo> cities = (List<CityInfo>) data;
			List<DataItem> cityItemList = new ArrayList<ChoiceTextView.DataItem>();
			DataItem currentItem = null;
			// The entry whose id matches the saved cityId becomes the selection; with no match,
			// currentItem stays null and null is passed to setSelection.
			for (CityInfo city : cities) {
				DataItem item = new DataItem(city.cityId, city.cityName);
				if (city.cityId == mPref.cityId().get()) {
					currentItem = item;
				}
				cityItemList.add(item);
			}
			choiceCity.setTextList(cityItemList);
			choiceCity.setSelection(currentItem);

			choiceCity.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The city id is saved before the districts are fetched, because
						// getDeliveryDistricts takes no city argument.
						mPref.cityId().put(id);

						ChoiceTextView choiceDistrict = (ChoiceTextView) listItem.getViewById(R.id.delivery_address_spinner_district);

						// The district list is rebuilt on every city change and preselects the
						// saved district only if it belongs to the new city, which was just saved
						// as the current city.
						List<District> districts = CityManager_.getInstance_(mContext).getDeliveryDistricts();
						List<DataItem> districtItemList = new ArrayList<ChoiceTextView.DataItem>();
						DataItem currentItem = null;
						for (District district : districts) {
							DataItem item = new DataItem(district.districtId, district.districtName);
							if (district.districtId == mPref.deliveryDistrictId().get()) {
								currentItem = item;
							}
							districtItemList.add(item);
						}
						choiceDistrict.setTextList(districtItemList);
						choiceDistrict.setSelection(currentItem);

						// A new district listener is set on each city change, replacing the one
						// set for the previous city.
						choiceDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// Each district choice is saved at once, so placeOrder sends the
								// latest selection.
								mPref.deliveryDistrictId().put(id);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								// do nothing
							}
						});
					} catch (IOException e) {
						// On IOException the error is only logged, and the district spinner keeps
						// whatever it held before.
						Logger.e(e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// do nothing
				}
			});
		}

		@Override
		public void onLoadFailed(ListItem listItem, Throwable throwable) {
			// On failure only a toast is shown, and the city and district spinners stay unfilled.
			ToastUtils.showFailureToast(R.string.toast_load_service_area_failed);
		}
	};
}
