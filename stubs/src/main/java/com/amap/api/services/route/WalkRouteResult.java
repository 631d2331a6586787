/*
 * Stand-in for com.amap.api.services.route.WalkRouteResult of the AMap search SDK (not served
 * here): walking paths between two points. The app only receives it in onWalkRouteSearched and
 * never asks for a walking route, so RouteSearch makes none.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult extends RouteResult {

    private final List<WalkPath> paths;

    WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<WalkPath> paths) {
        super(startPos, targetPos);
        this.paths = paths;
    }

    public List<WalkPath> getPaths() {
        return paths;
    }
}
