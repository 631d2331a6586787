/*
 * Stand-in for com.amap.api.services.route.BusRouteResult of the AMap search SDK (not served
 * here). The app only receives it in onBusRouteSearched (and ignores it) and never asks for a
 * bus route, so RouteSearch makes none and it carries nothing.
 */
package com.amap.api.services.route;

public class BusRouteResult {

    private BusRouteResult() {
    }
}
