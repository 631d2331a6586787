/*
 * Builds a JSON API call fluently and sends it through HttpConnects. path fixes the URL under
 * BASE_URL, param collects fields into a data object, and parseAs or post wrap that data with
 * shared device and user fields before sending. parseAs parses the reply with a
 * TypedResponseParser when a class was given to the constructor, then maps the result data to the
 * requested type with Gson.
 */
package com.jalralor.lib.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalralor.lib.app.PinApplication;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.parser.TypedResponseParser;
import com.jalralor.lib.utils.PinUUID;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.AMapLocationHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private static final String BASE_URL = "http://api.shop.example";
    private static final String PLATFORM_ANDROID = "1";

    private String mUrl;
    private JSONObject mData = null;
    private Class<?> mCls = null;

    public Request() {
    }

    public Request(Class<?> cls) {
        mCls = cls;
    }

    /**
     * Requires a non-empty path starting with "/"; for example "/user/info" becomes BASE_URL +
     * "/user/info". Call it before parseAs or post, since mUrl is set only here.
     */
    public Request path(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null");
        }

        if (!url.startsWith("/")) {
            throw new IllegalArgumentException("url must starts with \"/\"");
        }

        mUrl = BASE_URL + url;
        return this;
    }

    public Request param(String key, Object value) {
        if (mData == null) {
            mData = new JSONObject();
        }

        try {
            // putOpt ignores a null key or value. A JSONException, such as for a NaN number, is
            // only logged, so that field is dropped without failing the request.
            mData.putOpt(key, value);
        } catch (JSONException e) {
            Logger.e("Error when building request to " + mUrl, e);
        }

        return this;
    }

    public <T> T parseAs(Class<T> type) throws IOException {
        byte[] data = getRequestData(mData);
        HttpResult res = HttpConnects.getData(mUrl, data,
                mCls != null ? new TypedResponseParser(mCls) : null);
        try {
            // String.valueOf turns res.data into text first, so null data becomes "null", which
            // Gson maps to a null result. Any Gson failure is rethrown as DataException.
            T rtv = new Gson().fromJson(String.valueOf(res.data), type);
            return rtv;
        } catch (Throwable e) {
            Logger.e(e);
            throw new DataException(e);
        }
    }

    public void post() throws IOException {
        byte[] data = getRequestData(mData);
        // The parsed reply is thrown away; failure shows only as an exception.
        HttpConnects.getData(mUrl, data, null);
    }


    /**
     * Holds the fields that stay fixed for the process; it is built on the first request and
     * reused afterwards.
     */
    private static JSONObject sCommonInfo = null;

    private static byte[] getRequestData(JSONObject data) throws DataException {
        try {
            LocalInfoPref_ pref = new LocalInfoPref_(PinApplication.getApp());
            if (sCommonInfo == null) {
                sCommonInfo = new JSONObject();
                sCommonInfo.put("platform", PLATFORM_ANDROID);
                sCommonInfo.put("channel", String.valueOf(PinApplication.getApp().getChannelName()));
                sCommonInfo.put("version", PinApplication.getApp().getVersionName());
                sCommonInfo.put("token", PinUUID.get(PinApplication.getApp()));
                sCommonInfo.put("uuid", PinUUID.get(PinApplication.getApp()));
                sCommonInfo.put("install", pref.installMessage().get());
            }

            // Copied through toString so the per-request fields added below never land in the
            // cached object.
            JSONObject common = new JSONObject(sCommonInfo.toString());
            // City and location are read on every request because they can change between calls.
            common.put("cityId", pref.cityId().get());
            common.put("geoLng", AMapLocationHelper.sLongitude);
            common.put("geoLat", AMapLocationHelper.sLatitude);

            UserManager manager = UserManager_.getInstance_(PinApplication.getApp());
            if (manager.isLoggedIn()) {
                common.put("userInfoId", manager.getUserInfo().userInfoId);
            }

            JSONObject json = new JSONObject();
            json.put("common", common);
            // When no param was added, data is null and org.json's put removes the key, so the
            // body then has no "data" entry.
            json.put("data", data);

            Logger.d(json.toString());
            byte[] stream = json.toString().getBytes("UTF-8");
            return stream;
        } catch (JSONException e) {
            // A JSON build error surfaces as an unchecked IllegalArgumentException carrying only
            // this message.
            throw new IllegalArgumentException("getRequestData createJson failed");
        } catch (UnsupportedEncodingException e) {
            throw new DataException(e);
        }
    }


}
