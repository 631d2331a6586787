/*
 * Lazily creates the single AddressManager instance, bound to the application context, and injects
 * its CityManager.
 */
package com.jalralor.snacks.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressManager_
    extends AddressManager
{

    private Context context_;
    private static AddressManager_ instance_;

    private AddressManager_(Context context) {
        context_ = context;
    }

    public static AddressManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AddressManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // CityManager_ asks for AddressManager_ in turn; instance_ is assigned before init_ runs,
        // so that nested call gets this same instance instead of building another.
        cityManager = CityManager_.getInstance_(context_);
    }

}
