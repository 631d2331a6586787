/*
 * Part of the stand-in for the AMap search SDK's routes (com.amap.api.services.route, not served
 * here): a path as the points it runs through in a straight line from one to the next.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class Path {

    private final List<LatLonPoint> polyline;

    Path(List<LatLonPoint> polyline) {
        this.polyline = Collections.unmodifiableList(polyline);
    }

    /** The points the path runs through, start and end included. */
    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
