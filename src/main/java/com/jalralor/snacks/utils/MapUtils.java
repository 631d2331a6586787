/*
 * Builds a short display name for an AMap geocoding result. It prefers township plus neighborhood
 * and falls back to the full formatted address. A null argument gives an empty string.
 */
package com.jalralor.snacks.utils;

import android.text.TextUtils;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

public class MapUtils {

	public static String getAddressName(RegeocodeResult regeocodeResult) {
		String result="";
		if (regeocodeResult != null) {
			result = regeocodeResult.getRegeocodeAddress()
					.getTownship()
					+ regeocodeResult.getRegeocodeAddress().getNeighborhood();
			// The formatted address is used only when township and neighborhood together are
			// empty; a township with no neighborhood is kept as it is.
			result = TextUtils.isEmpty(result) ? regeocodeResult
					.getRegeocodeAddress().getFormatAddress() : result;
		}
		return result;
	}
	
	public static String getAddressName(GeocodeAddress regeocodeResult) {
    	    String result="";
    	    if (regeocodeResult != null) {
    		result = regeocodeResult.getTownship()
    				+ regeocodeResult.getNeighborhood();
    		result = TextUtils.isEmpty(result) ? regeocodeResult.getFormatAddress() : result;
    	    }
		return result;
	}

}
