/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeResult of the AMap search SDK (not served
 * here): the places a forward geocode found. The app only receives it in
 * OnGeocodeSearchListener.onGeocodeSearched and never starts a forward geocode, so GeocodeSearch
 * makes none.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
