/*
 * Loads one shop's details by the shopId fragment argument on a background thread and stores the
 * result in mShopInfo. It then builds the page on the UI thread: a header view, a map view, and
 * groups for the recommended dishes and the description, each passed to addWidgetIfNotEmpty with
 * its text.
 */
package com.jalralor.snacks.fragment;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.ShopDetailHeaderView_;
import com.jalralor.snacks.view.ShopDetailMapView_;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.TextWidget;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

/**
 * 商家Detail页面
 */
@EFragment
public class RestaurantDetailFragment extends BaseWidgetFragment {

	@FragmentArg
	String name;

	@FragmentArg
	long shopId;

	private ShopInfo mShopInfo;

	@AfterViews
	void init() {
		// The title comes from the name argument.
		setTitle(name);
		loadData();
	}

	@Background
	void loadData() {
		try {
			// The loading dialog is closed in the finally block, so it goes away whether the
			// request succeeds or throws.
			showLoadingDialog();
			ShopInfo shopInfo = new Request().path("/shop_detail")
					.param("shopId", shopId).parseAs(ShopInfo.class);
			mShopInfo = shopInfo;
			showShopDetailInfo(shopInfo);
		} catch (IOException ex) {
			ExceptionUtils.handleException(ex);
		} finally {
			dismissLoadingDialog();
		}
	}

	@UiThread
	void showShopDetailInfo(ShopInfo shopInfo) {
		// Views are appended in call order, so the header sits above the map, and the map above
		// the dish and description groups.
		addView(ShopDetailHeaderView_.build(App.get()).setShopInfo(shopInfo));
		addView(ShopDetailMapView_.build(App.get()).setShopInfo(shopInfo));
		addWidgetIfNotEmpty(
				shopInfo.topDishes,
				new GroupWidget(App.get())
						.title("推荐菜品")
						.addWidget(
								new TextWidget(App.get())
										.title(shopInfo.topDishes)));
		addWidgetIfNotEmpty(
				shopInfo.description,
				new GroupWidget(App.get())
						.title("餐厅介绍")
						.addWidget(
								new TextWidget(App.get())
										.title(shopInfo.description)));
	}
}
