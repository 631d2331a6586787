/*
 * Stand-in for com.amap.api.maps2d.overlay.WalkRouteOverlay (AMap SDK sample code, not in the
 * served map2d jar): draws a walking path on the map (see RouteOverlay).
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start,
            LatLonPoint end) {
        super(context, aMap, path, start, end, Color.rgb(0x3c, 0xb3, 0x71));
    }
}
