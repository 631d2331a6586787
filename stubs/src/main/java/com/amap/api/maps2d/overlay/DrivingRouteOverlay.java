/*
 * Stand-in for com.amap.api.maps2d.overlay.DrivingRouteOverlay (AMap SDK sample code, not in the
 * served map2d jar): draws a driving path on the map (see RouteOverlay).
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start,
            LatLonPoint end) {
        super(context, aMap, path, start, end, Color.rgb(0x2b, 0x7c, 0xe9));
    }
}
