/*
 * Part of the stand-in for the AMap search SDK's routes (com.amap.api.services.route, not served
 * here): a path as the points it runs through in a straight line from one to the next, its
 * length in metres (Location.distanceBetween) and its duration in seconds at a given speed.
 */
package com.amap.api.services.route;

import android.location.Location;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class Path {

    private final List<LatLonPoint> polyline;
    private final float distance;
    private final long duration;

    Path(List<LatLonPoint> polyline, float speed) {
        this.polyline = Collections.unmodifiableList(polyline);
        float total = 0;
        float[] result = new float[1];
        for (int i = 1; i < polyline.size(); i++) {
            LatLonPoint a = polyline.get(i - 1);
            LatLonPoint b = polyline.get(i);
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(),
                    b.getLongitude(), result);
            total += result[0];
        }
        this.distance = total;
        this.duration = Math.round(total / speed);
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    /** The points the path runs through, start and end included. */
    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
