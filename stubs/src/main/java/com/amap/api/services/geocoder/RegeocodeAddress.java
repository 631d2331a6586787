/*
 * Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the AMap search SDK (not
 * served here): the address a reverse geocode found, read off the platform Geocoder's Address.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {

    private final AddressParts parts;

    RegeocodeAddress(Address address) {
        parts = new AddressParts(address);
    }

    public String getFormatAddress() {
        return parts.formatAddress;
    }

    public String getCity() {
        return parts.city;
    }

    public String getCityCode() {
        return parts.cityCode;
    }

    public String getTownship() {
        return parts.township;
    }

    public String getNeighborhood() {
        return parts.neighborhood;
    }
}
