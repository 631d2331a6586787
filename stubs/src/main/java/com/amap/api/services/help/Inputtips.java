/*
 * Stand-in for com.amap.api.services.help.Inputtips of the AMap search SDK (AMap's web service,
 * not to be had here). The places matching the typed text come from android.location.Geocoder
 * (the one of PlatformGeocoder; up to ten, those with coordinates), asked through its listener
 * from API 33 on and directly before; the answer comes back later on the main thread with code
 * 1000, or, when the Geocoder fails or is missing, an error code and no tips. The query's city
 * does not narrow the search (the Geocoder knows no AMap city codes).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlatformGeocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    /** AMap's code for a search that answered. */
    private static final int CODE_SUCCESS = 1000;
    /** AMap's code for a search that could not reach its service. */
    private static final int CODE_NETWORK_ERROR = 1804;
    private static final int MAX_TIPS = 10;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final Context context;
    private final InputtipsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsQuery query;

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void requestInputtipsAsyn() {
        final InputtipsQuery asked = query;
        if (!Geocoder.isPresent() || asked == null) {
            answer(null, CODE_NETWORK_ERROR);
        } else if (TextUtils.isEmpty(asked.getKeyword())) {
            answer(null, CODE_SUCCESS);
        } else if (Build.VERSION.SDK_INT >= 33) {
            try {
                PlatformGeocoder.get(context).getFromLocationName(asked.getKeyword(), MAX_TIPS,
                        new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(List<Address> found) {
                                answer(found, CODE_SUCCESS);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                answer(null, CODE_NETWORK_ERROR);
                            }
                        });
            } catch (IllegalArgumentException e) {
                answer(null, CODE_NETWORK_ERROR);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        answer(PlatformGeocoder.get(context)
                                .getFromLocationName(asked.getKeyword(), MAX_TIPS), CODE_SUCCESS);
                    } catch (IOException | IllegalArgumentException e) {
                        answer(null, CODE_NETWORK_ERROR);
                    }
                }
            });
        }
    }

    /** Hands the places found (none on an error) to the listener, later, on the main thread. */
    private void answer(List<Address> found, final int code) {
        final List<Tip> tips = new ArrayList<Tip>();
        if (found != null) {
            for (Address address : found) {
                // a tip is a place to go to: none without coordinates
                if (address.hasLatitude() && address.hasLongitude()) {
                    tips.add(tipOf(address));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, code);
                }
            }
        });
    }

    private static Tip tipOf(Address address) {
        String name = address.getFeatureName();
        if (TextUtils.isEmpty(name) && address.getMaxAddressLineIndex() >= 0) {
            name = address.getAddressLine(0);
        }
        return new Tip(name == null ? "" : name,
                new LatLonPoint(address.getLatitude(), address.getLongitude()));
    }
}
