/*
 * Holds a two-dimensional array of AmapPoint; each inner array can be turned into the LatLng list
 * used by the AMap 2D SDK.
 */
package com.jalralor.snacks.entity;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AmapPolygon {
    public AmapPoint[][] data;

    /**
     * LatLng takes latitude first, so the field order is swapped. A null array gives an empty
     * list, but a null element inside it throws.
     */
    public static List<LatLng> convert(AmapPoint[] points) {
        List<LatLng> result = new ArrayList<LatLng>();
        if (points != null) {
            for (int j = 0; j < points.length; j++) {
                LatLng latLng = new LatLng(points[j].latitude, points[j].longitude);
                result.add(latLng);
            }
        }
        return result;
    }
}
