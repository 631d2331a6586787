/*
 * Part of the stand-in for the AMap search SDK's geocoder (not served here): reads the parts of
 * an AMap address off an android.location.Address found by the platform's Geocoder. Blank parts
 * are "", never null, since the app joins them.
 */
package com.amap.api.services.geocoder;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

final class AddressParts {

    /** Key of an Address extra holding the city code (AMap's city codes are phone area codes). */
    private static final String EXTRA_CITY_CODE = "citycode";

    final String formatAddress;
    final String city;
    final String cityCode;
    /** AMap's township: here the street. */
    final String township;
    /** AMap's neighbourhood: here the named place on the street, if any. */
    final String neighborhood;

    AddressParts(Address address) {
        if (address == null) {
            formatAddress = city = cityCode = township = neighborhood = "";
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (lines.length() > 0) {
                lines.append(' ');
            }
            lines.append(nz(address.getAddressLine(i)));
        }
        formatAddress = lines.length() > 0 ? lines.toString()
                : nz(address.getAdminArea()) + nz(address.getLocality())
                        + nz(address.getSubLocality()) + nz(address.getThoroughfare())
                        + nz(address.getSubThoroughfare());
        city = !TextUtils.isEmpty(address.getLocality()) ? address.getLocality()
                : !TextUtils.isEmpty(address.getSubAdminArea()) ? address.getSubAdminArea()
                : nz(address.getAdminArea());
        Bundle extras = address.getExtras();
        cityCode = extras != null ? nz(extras.getString(EXTRA_CITY_CODE)) : "";
        township = nz(address.getThoroughfare());
        String feature = nz(address.getFeatureName());
        neighborhood = feature.equals(township) || feature.equals(address.getSubThoroughfare())
                ? "" : feature;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
