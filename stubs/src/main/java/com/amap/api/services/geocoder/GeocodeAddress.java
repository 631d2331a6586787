/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeAddress of the AMap search SDK (not served
 * here): one place a forward geocode found, with the parts the app reads.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class GeocodeAddress {

    private final AddressParts parts;

    GeocodeAddress(Address address) {
        parts = new AddressParts(address);
    }

    public String getFormatAddress() {
        return parts.formatAddress;
    }

    public String getCity() {
        return parts.city;
    }

    public String getTownship() {
        return parts.township;
    }

    public String getNeighborhood() {
        return parts.neighborhood;
    }
}
