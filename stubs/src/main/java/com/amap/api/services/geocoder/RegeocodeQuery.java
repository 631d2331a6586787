/*
 * Stand-in for com.amap.api.services.geocoder.RegeocodeQuery of the AMap search SDK (not served
 * here): the point to name, the search radius in metres and the coordinate system.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return "RegeocodeQuery[" + point + ", radius=" + radius + ", " + latLonType + "]";
    }
}
