/*
 * Carries an AMap location fix together with its formatted address text, both given to the
 * constructor and held as public fields.
 */
package com.jalralor.snacks.event;

import com.amap.api.location.AMapLocation;

public class LocationChangeEvent {

    public AMapLocation mapLocation;
    public String formatAddress;

    public LocationChangeEvent(AMapLocation mapLocation, String formatAddress) {
        this.mapLocation = mapLocation;
        this.formatAddress = formatAddress;
    }

}
