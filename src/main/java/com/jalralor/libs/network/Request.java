/*
 * Fluent builder for one API call: path resolves the URL against the base URL from NetworkConf,
 * param and entity fill the JSON payload, and post or a parseAs variant sends it. Each send wraps
 * the payload as a root object with "common" from the configured builder and "data" from the
 * payload, encodes it as UTF-8, and passes it to HttpConnects, which encrypts, posts and decrypts.
 * The parser chosen by the sending method turns the reply into an HttpResult, and the method
 * returns its data. path must be called, directly or through the constructor, before sending.
 */
package com.jalralor.libs.network;

import android.text.TextUtils;

import com.jalralor.libs.network.exception.DataException;
import com.jalralor.libs.network.parser.TypedListResponseParser;
import com.jalralor.libs.network.parser.TypedNamedListResponseParser;
import com.jalralor.libs.network.parser.TypedResponseParser;
import com.jalralor.utils.JsonUtils;
import com.jalralor.utils.Logger;
import com.jalralor.skel.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    String mUrl;
    JSONObject mData = null;

    /**
     * Leaves mUrl null until path is called.
     */
    public Request() { }
    public Request(String url) {
        path(url);
    }

    /**
     * @param url path relative to the base url, must start with "/"
     */
    public Request path(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null");
        }
        if (!url.startsWith("/")) {
            throw new IllegalArgumentException("url must starts with \"/\"");
        }
        String baseUrl = NetworkConf.getBaseUrl();
        if (StringUtils.isEmpty(baseUrl)) {
            throw new IllegalStateException("NetworkConf.setBaseUrl() must be called.");
        }

        // Plain concatenation: base "base" plus "/login" gives "base/login", and a base ending in
        // "/" yields a double slash.
        mUrl = baseUrl + url;
        return this;
    }

    public Request param(String name, Object val) {
        if (mData == null) mData = new JSONObject();
        try {
            // putOpt skips a null name or value, so a null param is left out of the payload rather
            // than sent as JSON null; a JSONException is only logged and the chain continues.
            mData.putOpt(name, val);
        } catch (JSONException e) {
            Logger.e(Constants.TAG, "Error when building request to " + mUrl, e);
        }
        return this;
    }

    public Request entity(Object obj) {
        if (mData == null) mData = new JSONObject();
        try {
            // Replaces the whole payload, so params added earlier are discarded and params added
            // later go into the new object; on JSONException the previous payload stays.
            mData = JsonUtils.toJsonObj(obj);
        } catch (JSONException e) {
            Logger.e(Constants.TAG, "Error when building request to " + mUrl, e);
        }
        return this;
    }

    public Object post() throws IOException {
        byte[] requestData = getRequestData();

        // Passing null makes HttpConnects use DefaultResponseParser, and whatever that parser puts
        // in data is returned.
        HttpResult result = HttpConnects.getData(mUrl, requestData,
                null);
        return result.data;
    }

    public <T> T parseAs(Class<T> clazz) throws IOException {
        byte[] requestData = getRequestData();
        HttpResult result = HttpConnects.getData(mUrl, requestData, new TypedResponseParser<T>(clazz));
        try {
            T data = (T) result.data;
            return data;
        } catch (Throwable e) {
            Logger.e(Constants.TAG, e);
            throw new DataException(e);
        }
    }

    public <T> List<T> parseAsList(Class<T> clazz) throws IOException {
        byte[] requestData = getRequestData();
        // TypedListResponseParser builds the list for the given class; its data is treated as an
        // ArrayList.
        HttpResult result = HttpConnects.getData(mUrl, requestData, new TypedListResponseParser<T>(clazz));
        try {
            ArrayList<T> data = (ArrayList<T>) result.data;
            return data;
        } catch (Throwable e) {
            Logger.e(Constants.TAG, e);
            throw new DataException(e);
        }
    }

    public <T> List<T> parseAsNamedList(Class<T> clazz) throws IOException {
        byte[] requestData = getRequestData();
        // Differs from parseAsList only in the parser used.
        HttpResult result = HttpConnects.getData(mUrl, requestData,
                new TypedNamedListResponseParser<T>(clazz));
        try {
            ArrayList<T> data = (ArrayList<T>) result.data;
            return data;
        } catch (Throwable e) {
            Logger.e(Constants.TAG, e);
            throw new DataException(e);
        }
    }

    private byte[] getRequestData() throws UnsupportedEncodingException {
        NetworkConf.CommonDataBuilder commonDataBuilder = NetworkConf.getCommonDataBuilder();
        // Checked on every send, so a missing NetworkConf.setCommonDataBuilder call fails when
        // sending, not when building.
        if (commonDataBuilder == null) {
            throw new IllegalStateException("NetworkConf.setCommonDataBuilder() must be called.");
        }
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("common", commonDataBuilder.buildCommonData());
            // With no param or entity call, mData is null, and JSONObject.put with a null value
            // removes the key, so the body then holds only "common".
            rootObj.put("data", mData);
        } catch (JSONException e) {
            Logger.e(Constants.TAG, e);
        }
        Logger.d(Constants.TAG, "POST %s", mUrl);
        Logger.d(Constants.TAG, rootObj.toString());
        // getBytes with a charset name declares UnsupportedEncodingException, which is why this
        // method throws it.
        byte[] requestData = rootObj.toString().getBytes("UTF-8");
        return requestData;
    }
}
