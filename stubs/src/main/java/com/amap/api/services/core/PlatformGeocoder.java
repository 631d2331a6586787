/*
 * Part of the stand-ins for the AMap SDKs (not served here): the one android.location.Geocoder
 * that the stand-ins of AMap search (GeocodeSearch, Inputtips) and of AMap location (the city of
 * a fix) ask, made from the application context and made anew when the application changes.
 * Being one object, it is where the host gives the places it knows: under Robolectric,
 * shadowOf(PlatformGeocoder.get(app)).setFromLocation(...).
 */
package com.amap.api.services.core;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public final class PlatformGeocoder {

    private static Context sApplication;
    private static Geocoder sGeocoder;

    private PlatformGeocoder() {
    }

    public static synchronized Geocoder get(Context context) {
        Context application = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (sGeocoder == null || sApplication != application) {
            sApplication = application;
            sGeocoder = new Geocoder(application, Locale.getDefault());
        }
        return sGeocoder;
    }
}
