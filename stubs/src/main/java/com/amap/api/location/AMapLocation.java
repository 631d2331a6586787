/*
 * Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK (not served here).
 * A fix of Android's own LocationManager, with the city it lies in as android.location.Geocoder
 * (the one of PlatformGeocoder) names it. When there is no fix, it carries an error code (shown
 * by toString) and the coordinates 0,0, which the app's code takes for "not located".
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.services.core.PlatformGeocoder;

import java.io.IOException;
import java.util.List;

public class AMapLocation extends Location {

    /** Located. */
    private static final int LOCATION_SUCCESS = 0;
    /** The app may not read the device's location. */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider of the device has a fix. */
    static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    /** Key of an Address extra holding the city code (AMap's city codes are phone area codes). */
    private static final String EXTRA_CITY_CODE = "citycode";

    private String city;
    private String cityCode;
    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";

    private AMapLocation(Location fix) {
        super(fix);
    }

    private AMapLocation(String provider) {
        super(provider);
    }

    /**
     * The platform's fix, with city and city code filled from the Geocoder when it knows the
     * place (blank otherwise).
     */
    static AMapLocation fromFix(Context context, Location fix) {
        // The platform's fix keeps its WGS-84 coordinates, while AMap reports GCJ-02 ones within
        // China, so positions here differ from AMap's.
        AMapLocation location = new AMapLocation(fix);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = PlatformGeocoder.get(context)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.city = cityOf(address);
                    location.cityCode = cityCodeOf(address);
                }
            } catch (IOException | IllegalArgumentException e) {
                // located, but the place has no name: city and city code stay blank
            }
        }
        return location;
    }

    /** A failed location: coordinates 0,0 and the reason. */
    static AMapLocation failure(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = errorCode;
        location.errorInfo = errorInfo;
        return location;
    }

    private static String cityOf(Address address) {
        if (!TextUtils.isEmpty(address.getLocality())) {
            return address.getLocality();
        }
        if (!TextUtils.isEmpty(address.getSubAdminArea())) {
            return address.getSubAdminArea();
        }
        return address.getAdminArea();
    }

    private static String cityCodeOf(Address address) {
        Bundle extras = address.getExtras();
        return extras != null ? extras.getString(EXTRA_CITY_CODE) : null;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    @Override
    public String toString() {
        return "AMapLocation[lat=" + getLatitude() + ", lng=" + getLongitude()
                + ", provider=" + getProvider() + ", city=" + city + ", cityCode=" + cityCode
                + ", errorCode=" + errorCode + ", errorInfo=" + errorInfo + "]";
    }
}
