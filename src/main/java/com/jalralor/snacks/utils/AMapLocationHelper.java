/*
 * Tracks one device location fix through the AMap location proxy and publishes the latest
 * coordinates in the static latitude and longitude fields. startLocation switches the status to
 * loading. Loading posts a 12-second timeout and registers the listener for "lbs" updates. The
 * first AMap fix marks success, which unregisters the listener, cancels the timeout and stores the
 * coordinates. If the timeout fires first, the status becomes fail and the listener is removed.
 * Removing the listener also destroys and clears the shared proxy, and getInstance lazily
 * recreates it.
 */
package com.jalralor.snacks.utils;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalralor.skel.app.App;

public class AMapLocationHelper {

	private static AMapLocationHelper mLocationHelper;

	public static final int LOCATION_STATUS_LOADING = 0;
	public static final int LOCATION_STATUS_SUCCESS = 1;
	public static final int LOCATION_STATUS_FAIL = 2;

	/**
	 * Status before any startLocation call; -1 is none of the three constants, so callers can tell
	 * "never started" apart from loading, success or fail.
	 */
	private int mLocationStatus = -1;

	/**
	 * 12 000 ms after loading starts, mLocationCallback marks the request failed unless a fix
	 * arrived and cancelled it.
	 */
	private static final int LOCATION_OUT_TIME = 12 * 1000;
	private static final int TEN_SECONDS = 5000;
	private static final int TEN_METERS = 10;

	private static LocationManagerProxy mAMapLocationManager;

	public static double sLatitude;
	public static double sLongitude;

	/**
	 * The proxy is checked separately from the helper because removeListenser nulls it, so calling
	 * getInstance again restores a proxy before the next startLocation.
	 */
	public static AMapLocationHelper getInstance() {
		if (mLocationHelper == null) {
			mLocationHelper = new AMapLocationHelper();
		}
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(App.get());
		}
		return mLocationHelper;
	}

	private AMapLocationHelper() {

	}

	public boolean isGpsEnable() {
		return mAMapLocationManager.isProviderEnabled("gps");
	}

	private void registListenser(AMapLocationListener locationListener) {
		mAMapLocationManager.requestLocationUpdates("lbs", TEN_SECONDS, TEN_METERS,
				locationListener);
	}

	/**
	 * Besides unregistering, this destroys the proxy and clears the static reference, so any later
	 * proxy use has to go through getInstance first.
	 */
	public void removeListenser(AMapLocationListener locationListener) {

		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(locationListener);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Does nothing while a request is already loading, so repeated calls neither post a second
	 * timeout nor register the listener twice.
	 */
	public void startLocation() {
		if (mLocationStatus != LOCATION_STATUS_LOADING) {
			updateLocationStatus(LOCATION_STATUS_LOADING);
		}
	}

	public int getLocationStatus() {
		return mLocationStatus;
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the singleton, so the timeout
	 * runs on that thread.
	 */
	private Handler mOutTimeHandler = new Handler();
	private Runnable mLocationCallback = new Runnable() {
		@Override
		public void run() {
			updateLocationStatus(LOCATION_STATUS_FAIL);
		}
	};

	private void updateLocationStatus(int status) {

		// Stored before the switch, so getLocationStatus already reports the new state while the
		// side effects below run.
		mLocationStatus = status;
		switch (status) {
		case LOCATION_STATUS_LOADING:
			mOutTimeHandler.postDelayed(mLocationCallback, LOCATION_OUT_TIME);
			registListenser(mLocationListener);
			break;
		case LOCATION_STATUS_SUCCESS:
			removeListenser(mLocationListener);
			mOutTimeHandler.removeCallbacks(mLocationCallback);
			break;
		// In the shown code only the timeout runnable passes FAIL, so there is no pending callback
		// left to cancel here.
		case LOCATION_STATUS_FAIL:
			removeListenser(mLocationListener);
			break;
		default:
			break;
		}

	}

	private AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
		
			// Success is set, and the listener and timeout are torn down, before the coordinates
			// are copied into the static fields.
			updateLocationStatus(LOCATION_STATUS_SUCCESS);
			sLatitude = location.getLatitude();
			sLongitude = location.getLongitude();
		}

	};
}
