/*
 * Process-wide static settings for the network layer: the base URL that Request.path prepends, and
 * the builder whose JSON Request adds as "common" to every body. Both must be set before requests
 * are built or sent, otherwise Request throws IllegalStateException.
 */
package com.jalralor.libs.network;

import com.jalralor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConf {

	static private String sBaseUrl = null;
	public static void setBaseUrl(String baseUri) {
		sBaseUrl = baseUri;
	}
	public static String getBaseUrl() {
		return sBaseUrl;
	}

    public static interface CommonDataBuilder {

        public JSONObject buildCommonData() throws JSONException;

    }

    private static CommonDataBuilder sCommonDataBuilder = null;
    public static void setCommonDataBuilder(CommonDataBuilder builder) {
        sCommonDataBuilder = builder;
    }
    public static CommonDataBuilder getCommonDataBuilder() {
        return sCommonDataBuilder;
    }

    
    public static void setLogEnabled(boolean enabled) {
    	Logger.setLogEnabled(enabled);
    }
}
