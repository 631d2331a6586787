/*
 * Backs the order drawer: the list of chosen dishes and a place-order button. updateViews sets the
 * button area's visibility and label, and it runs at startup and on every order change or
 * opening-hours change. A button tap checks service hours, the minimum order amount and an empty
 * order in that order. It then asks the server which chosen dishes are sold out. Sold-out dishes
 * bring up a dialog that removes them; otherwise the order confirmation page opens.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.event.OpenTimeInfoChangedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.view.OrderDishListView;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 快餐外卖 - 菜单右边的抽屉（点餐列表）Fragment
 */
@EFragment(R.layout.frag_drawer_secondary)
public class SecondaryDrawerFragment extends PinBaseFragment {
	@ViewById(R.id.place_order_layout)
	View mPlaceOrderLayout;

	@ViewById(R.id.order_dish_list)
	OrderDishListView mOrderDishListView;

	@Bean
	PlaceOrderManager mPlaceOrderManager;

	@Bean
	GeneralInfoManager mGeneralInfoManager;

	@ViewById(R.id.place_order_progress)
	ProgressBar mPlaceOrderProgress;

	@ViewById(R.id.place_order_button)
	Button mPlaceOrderButton;

	@AfterViews
	void init() {
		updateViews();
	}

	public void onEventMainThread(OrderDishUpdatedEvent event) {
		updateViews();
	}

	public void onEventMainThread(OpenTimeInfoChangedEvent event) {
		updateViews();
	}

	private void updateViews() {
		// The order area is shown only while at least one dish is in the order.
		ViewUtils.visibleIf(mPlaceOrderManager.getTotalCount() > 0,
				mPlaceOrderLayout);
		// While the shop is open the button says "order now"; otherwise it offers a pre-order.
		mPlaceOrderButton.setText(mGeneralInfoManager.getOpenTimeInfo().ifOpen ? "马上下单"
				: "提前预订");
	}

	@Click(R.id.place_order_button)
	void onBtnPlaceOrderClicked() {
		// 不在服务时间内时，提示开放信息
		if (mGeneralInfoManager.getOpenTimeInfo().ifService) {
			// 如果金额未达到起送标准，不允许下单
			if (mPlaceOrderManager.getTotalDishPrice() < mGeneralInfoManager
					.getStartMoney()) {
				ToastUtils.showFailureToast("您购买的商品未达到起送金额"
						+ mGeneralInfoManager.getStartMoney() + "元");
			} else if (mPlaceOrderManager.getTotalCount() == 0) {
				ToastUtils.showFailureToast(R.string.toast_cannot_place_empty_order);
			} else {
				dishValidate();
			}
		} else {
			ToastUtils.showFailureToast(mGeneralInfoManager.getToOpenInfo());
		}
	}

	/**
	 * 针对已选中的商品，提交给服务器验证，如果验证依然可以正常下单，那么进入确认订单页面，
	 * 如果验证不通过，那么会给予友好提示，告诉某某已经售罄。验证请求失败时也进入确认订单页面。
	 */
	@Background
	void dishValidate() {
		// The button is hidden while the check runs so it cannot be tapped twice; the finally
		// block brings it back in every case.
		ViewUtils.visible(mPlaceOrderProgress);
		ViewUtils.gone(mPlaceOrderButton);
		try {
			// A server check of the chosen dishes; a failed request (IOException) goes straight on
			// to the confirmation page instead of blocking the order.
			List<DishInfo> dishInfos = mPlaceOrderManager.checkSoldOutItems();
			if (dishInfos != null && dishInfos.size() > 0) {
				promptSoldOutItems(dishInfos);
			} else {
				afterValidate();
			}
		} catch (IOException e) {
			afterValidate();
		} finally {
			ViewUtils.visible(mPlaceOrderButton);
			ViewUtils.gone(mPlaceOrderProgress);
		}
	}

	@UiThread
	void promptSoldOutItems(final List<DishInfo> dishInfos) {
		StringBuilder sb = new StringBuilder();
		// Builds the dish names as " [a] [b]" for the message.
		for (DishInfo info : dishInfos) {
			sb.append(" [").append(info.dishName).append("]");
		}
		AlertDialogFragment dialog = new AlertDialogFragment.Builder()
				.setMessage(
						"您选择的" + sb.toString() + " 卖光了，将从点餐单中清除")
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each sold-out dish is set to a count of 0, which takes it out of the
						// order. This happens only when the positive button is pressed.
						for (DishInfo info : dishInfos) {
							mPlaceOrderManager.setDishCount(info.dishId, 0);
						}
					}
				}).create();
		dialog.show();
	}

	@UiThread
	void afterValidate() {
		PlaceOrderFragment_.builder().build().showAsActivity();
	}
}
