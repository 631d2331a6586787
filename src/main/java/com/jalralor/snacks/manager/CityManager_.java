/*
 * Lazily creates the single CityManager instance on the application context, building its
 * LocalInfoPref_ and fetching the shared AddressManager.
 */
package com.jalralor.snacks.manager;

import android.content.Context;

import com.jalralor.snacks.pref.LocalInfoPref_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CityManager_
    extends CityManager
{

    private Context context_;
    private static CityManager_ instance_;

    private CityManager_(Context context) {
        context_ = context;
    }

    public static CityManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CityManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPref = new LocalInfoPref_(context_);
        // The mutual reference with AddressManager_ resolves because each getInstance_ stores
        // instance_ before calling init_.
        mAddressManager = AddressManager_.getInstance_(context_);
    }

}
