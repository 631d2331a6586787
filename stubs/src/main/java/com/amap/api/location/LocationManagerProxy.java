/*
 * Stand-in for com.amap.api.location.LocationManagerProxy, the location entry point of the old
 * AMap location SDK (not served here). It hands on to Android's LocationManager: the provider
 * "lbs" (AMap's network location) listens to every enabled provider of the device, any other
 * name to that platform provider. Each fix reaches the listener as an AMapLocation on the main
 * thread; the newest last known fix is delivered first, right after the request.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    /** AMap's own provider: network location, here any provider the device has. */
    private static final String AMAP_NETWORK = "lbs";

    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Forwarder> forwarders =
            new HashMap<AMapLocationListener, Forwarder>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public boolean isProviderEnabled(String provider) {
        if (locationManager == null) {
            return false;
        }
        if (AMAP_NETWORK.equals(provider)) {
            return !locationManager.getProviders(true).isEmpty();
        }
        return locationManager.isProviderEnabled(provider);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        if (locationManager == null || listener == null) {
            return;
        }
        removeUpdates(listener);
        final Forwarder forwarder = new Forwarder(listener);
        forwarders.put(listener, forwarder);

        Location lastKnown = null;
        for (String platformProvider : platformProviders(provider)) {
            try {
                locationManager.requestLocationUpdates(platformProvider, minTime, minDistance,
                        forwarder, Looper.getMainLooper());
                lastKnown = AMapLocationClient.newer(lastKnown,
                        locationManager.getLastKnownLocation(platformProvider));
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider: no fix comes from it
            }
        }
        if (lastKnown != null) {
            final Location first = lastKnown;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    forwarder.onLocationChanged(first);
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.stopped = true;
            if (locationManager != null) {
                locationManager.removeUpdates(forwarder);
            }
        }
    }

    /** Stops every request; the next getInstance makes a new proxy. */
    public void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(
                forwarders.keySet())) {
            removeUpdates(listener);
        }
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private List<String> platformProviders(String provider) {
        if (AMAP_NETWORK.equals(provider)) {
            // Unlike AMap's network location, no Wi-Fi or cell lookup is made here: with no
            // enabled device provider the listener is never called.
            return locationManager.getProviders(true);
        }
        List<String> one = new ArrayList<String>();
        one.add(provider);
        return one;
    }

    /** Hands the platform's fixes to an AMap listener. */
    private class Forwarder implements LocationListener {
        private final AMapLocationListener target;
        boolean stopped;

        Forwarder(AMapLocationListener target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!stopped) {
                target.onLocationChanged(AMapLocation.fromFix(context, location));
            }
        }
    }
}
