/*
 * Declares the keys, value types and defaults of one preference store for AndroidAnnotations. Each
 * method names a key, and LocalInfoPref_ mirrors these names and defaults.
 */
package com.jalralor.snacks.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface LocalInfoPref {

    long deliveryDistrictId();

    String detailedAddress();

    String customerName();

    String customerPhoneNum();

    String orderExtraInfo();

    String sessionId();

    @DefaultBoolean(false)
    boolean notifyOpen();

    @DefaultBoolean(false)
    boolean guideShown();

    @DefaultBoolean(true)
    boolean placeOrderShown();

    long closeBannerTime();

    String newMessageId();
    
    /**
     * Defaults to 1. Unannotated numbers such as isOpening below read as 0.
     */
    @DefaultInt(1)
    int installMessage();
    int isOpening();
    
    long cityId();
    String cityName();
    String locationCityName();
    String cityCode();
    String expectedTime();
}
