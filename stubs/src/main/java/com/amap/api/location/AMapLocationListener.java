/*
 * Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (not served
 * here). The app uses both generations of it: the new one (AMapLocationClient) with only
 * onLocationChanged(AMapLocation), and the old one (LocationManagerProxy), which is also a
 * platform LocationListener. So it extends LocationListener and gives the platform callback an
 * empty default: the stand-ins deliver fixes through onLocationChanged(AMapLocation).
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
    }
}
