/*
 * Creates RightSideMenuAdapter instances with a Context and fills the fields the parent marks for
 * injection: the root context, DishManager and PlaceOrderManager. rebind swaps in a new context
 * and fills them again.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;

import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;

public final class RightSideMenuAdapter_ extends RightSideMenuAdapter {
	private Context context_;

	private RightSideMenuAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static RightSideMenuAdapter_ getInstance_(Context context) {
		return new RightSideMenuAdapter_(context);
	}

	private void init_() {
		mContext = context_;
		mDishManager = DishManager_.getInstance_(context_);
		mPlaceOrderManager = PlaceOrderManager_.getInstance_(context_);
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
