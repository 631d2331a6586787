/*
 * Stand-in for com.amap.api.services.route.WalkPath of the AMap search SDK (not served here): a
 * walking path (see Path). The app only receives it in onWalkRouteSearched and never asks for a
 * walking route, so RouteSearch makes none.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkPath extends Path {

    WalkPath(List<LatLonPoint> polyline) {
        super(polyline);
    }
}
