/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK (AMap's web
 * service, not to be had here). A reverse geocode hands on to android.location.Geocoder (the
 * one of PlatformGeocoder). The answer comes back later on the main thread, as the app expects:
 * code 1000 with the address (blank when the Geocoder knows no place there); when the Geocoder
 * fails or is missing, an error code with a blank address, so the app's callbacks still find
 * the query they asked.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlatformGeocoder;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    /** Coordinates of AMap's own system (the only one here). */
    public static final String AMAP = "autonavi";

    /** AMap's code for a search that answered. */
    static final int CODE_SUCCESS = 1000;
    /** AMap's code for a search that could not reach its service. */
    static final int CODE_NETWORK_ERROR = 1804;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Reverse geocode: the address at the query's point, answered on the main thread. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = new RegeocodeAddress(null);
                int code = CODE_NETWORK_ERROR;
                if (Geocoder.isPresent()) {
                    try {
                        // Only the point is asked here. The query's radius and coordinate type are
                        // ignored, though AMap's service searches within that radius.
                        LatLonPoint point = query.getPoint();
                        List<Address> found = PlatformGeocoder.get(context)
                                .getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            address = new RegeocodeAddress(found.get(0));
                        }
                        code = CODE_SUCCESS;
                    } catch (IOException | IllegalArgumentException e) {
                        code = CODE_NETWORK_ERROR;
                    }
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), code);
                }
            }
        });
    }
}
