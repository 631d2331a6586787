/*
 * Stand-in for com.amap.api.services.route.DrivePath of the AMap search SDK (not served here):
 * a computed driving path (see Path).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath extends Path {

    DrivePath(List<LatLonPoint> polyline) {
        super(polyline);
    }
}
