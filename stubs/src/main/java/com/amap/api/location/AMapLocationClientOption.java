/*
 * Stand-in for com.amap.api.location.AMapLocationClientOption of the AMap location SDK (not
 * served here): how often AMapLocationClient reports, and in which mode.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Every provider of the device (GPS and network). */
        Hight_Accuracy
    }

    long interval = 2000;
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        // Ignored here, unlike in AMap.
        locationMode = mode;
        return this;
    }

    /** Milliseconds between two reports. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
