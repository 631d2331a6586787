/*
 * Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK (not served
 * here). It hands on to Android's LocationManager: while started it listens to every enabled
 * provider of the device and reports the newest fix it knows (its own updates or the providers'
 * last known locations) as an AMapLocation: the first time as soon as there is a fix (at once if
 * a provider already has one) or else after one option interval, then every interval. With no
 * fix, or no permission to locate, the report is an AMapLocation with an error code at 0,0.
 * Reports arrive on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean permissionDenied;
    /** Whether a report was made since startLocation. */
    private boolean reported;
    /** The newest fix the platform delivered to this client. */
    private Location latestFix;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latestFix = newer(latestFix, location);
            if (started && !reported) {
                // the first fix is reported at once
                handler.removeCallbacks(report);
                handler.post(report);
            }
        }
    };

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            reported = true;
            deliver();
            handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        reported = false;
        permissionDenied = false;
        if (locationManager != null) {
            // Only the device's own providers are asked, unlike AMap, which also locates through
            // its network service from nearby Wi-Fi and cell towers.
            for (String provider : locationManager.getProviders(true)) {
                try {
                    locationManager.requestLocationUpdates(provider, option.interval, 0f,
                            platformListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    permissionDenied = true;
                } catch (IllegalArgumentException e) {
                    // the provider went away meanwhile
                }
            }
        }
        if (newestKnownFix() != null) {
            handler.post(report);
        } else {
            handler.postDelayed(report, option.interval);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver() {
        AMapLocation location;
        Location fix = newestKnownFix();
        if (fix != null) {
            location = AMapLocation.fromFix(context, fix);
        } else if (permissionDenied) {
            location = AMapLocation.failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "no permission to read the device's location");
        } else {
            location = AMapLocation.failure(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES,
                    "no provider of the device has a fix");
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private Location newestKnownFix() {
        Location fix = latestFix;
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                try {
                    fix = newer(fix, locationManager.getLastKnownLocation(provider));
                } catch (SecurityException e) {
                    permissionDenied = true;
                } catch (IllegalArgumentException e) {
                    // the provider went away meanwhile
                }
            }
        }
        return fix;
    }

    static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return b.getTime() > a.getTime() ? b : a;
    }
}
