/*
 * Supplies one shared PlaceOrderManager, created on first request with the application context and
 * given the CouponManager_, DishManager_, OrderManager_ and GeneralInfoManager_ instances.
 */
package com.jalralor.snacks.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaceOrderManager_ extends PlaceOrderManager
{
	private Context context_;

	private PlaceOrderManager_(Context context) {
		context_ = context;
	}

	public static PlaceOrderManager_ getInstance_(Context context) {
		if (instance_ == null) {
		    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// instance_ is set before init_, so a getInstance_ call reached during wiring returns
			// this same object instead of making a second one.
			instance_ = new PlaceOrderManager_(context.getApplicationContext());
			// The managers are injected before the instance is returned to the first caller.
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		mCouponManager = CouponManager_.getInstance_(context_);
		mDishManager = DishManager_.getInstance_(context_);
		mOrderManager = OrderManager_.getInstance_(context_);
		mGeneralInfoManager = GeneralInfoManager_.getInstance_(context_);
	}

	private static PlaceOrderManager_ instance_;
}
