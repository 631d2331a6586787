/*
 * Supplies one shared MenuManager, created on first request and given the single DishManager_
 * instance in both of its manager fields.
 */
package com.jalralor.snacks.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MenuManager_ extends MenuManager
{
	private Context context_;

	private MenuManager_(Context context) {
		context_ = context;
	}

	public static MenuManager_ getInstance_(Context context) {
		if (instance_ == null) {
		    // The notifier active before construction is put back afterwards, so building the
		    // instance leaves it unchanged.
		    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// Keeps the application context rather than the caller's.
			instance_ = new MenuManager_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		manager = DishManager_.getInstance_(context_);
		mDishManager = DishManager_.getInstance_(context_);
	}

	private static MenuManager_ instance_;
}
