/*
 * Part of the stand-in for AMap's 2D route overlays (com.amap.api.maps2d.overlay, sample code
 * that ships with the AMap SDK and is not in the served map2d jar): draws a route computed by the
 * RouteSearch stand-in on the real map2d AMap, as one Polyline through the path's points and a
 * Marker at each end, and moves the camera to show it whole.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay {

    private static final float LINE_WIDTH_DP = 4f;
    private static final int SPAN_PADDING_DP = 40;

    private final Context context;
    private final AMap aMap;
    private final List<LatLng> points = new ArrayList<LatLng>();
    private final LatLng start;
    private final LatLng end;
    private final int color;

    private Marker startMarker;
    protected Marker endMarker;
    private Polyline polyline;

    RouteOverlay(Context context, AMap aMap, Path path, LatLonPoint start, LatLonPoint end,
            int color) {
        this.context = context;
        this.aMap = aMap;
        this.start = latLng(start);
        this.end = latLng(end);
        this.color = color;
        for (LatLonPoint point : path.getPolyline()) {
            points.add(latLng(point));
        }
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    }

    /** Puts a marker at the start and one at the end (startMarker, endMarker). */
    protected void addStartAndEndMarker() {
        startMarker = aMap.addMarker(new MarkerOptions().position(start)
                .icon(getStartBitmapDescriptor()));
        endMarker = aMap.addMarker(new MarkerOptions().position(end)
                .icon(getEndBitmapDescriptor()));
    }

    /** Draws the route and its end markers. */
    public void addToMap() {
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(color)
                .width(LINE_WIDTH_DP * context.getResources().getDisplayMetrics().density));
        addStartAndEndMarker();
    }

    /** Takes off the map what addToMap drew. */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /** Moves the camera so that the whole route shows. */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(start).include(end);
        for (LatLng point : points) {
            bounds.include(point);
        }
        int padding = Math.round(SPAN_PADDING_DP
                * context.getResources().getDisplayMetrics().density);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
