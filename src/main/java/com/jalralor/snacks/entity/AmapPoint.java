/*
 * A longitude/latitude pair that AmapPolygon.convert turns into a map LatLng.
 */
package com.jalralor.snacks.entity;

public class AmapPoint {
    public double longitude;
    public double latitude;
}
