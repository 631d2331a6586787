/*
 * Turns a raw response body into an HttpResult. It parses the bytes as a JSON object and copies
 * its status and text. Any status other than 200 is rejected with a ServerException. Otherwise the
 * data field is mapped with Gson into the class given at construction.
 */
package com.jalralor.lib.network.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.exception.ServerException;

import java.io.IOException;

import org.json.JSONObject;

public class TypedResponseParser extends PinResponseParser {
    Class<?> mCls;

    public TypedResponseParser(Class<?> cls) {
        mCls = cls;
    }

    @Override
    public HttpResult parse(byte[] response) throws IOException {
        HttpResult result = new HttpResult();

        //解析外层
        JSONObject jsonResp;
        try {
            jsonResp = new JSONObject(new String(response));
            Logger.d("response: " + jsonResp.toString());
        } catch (Exception e) {
            // Malformed JSON surfaces as a DataException, so callers catch one exception type for
            // bad payloads.
            throw new DataException(e);
        }

        // A missing status reads as 0, which then fails the 200 check.
        result.code = jsonResp.optInt("status", 0);
        result.message = jsonResp.optString("text");

        if (result.code != 200) {
            throw new ServerException(result.code, result.message);
        }

        Object data = jsonResp.opt("data");
        // A missing data field or an empty string leaves result.data unset, so a successful result
        // may carry no data.
        if (data == null || (data instanceof CharSequence && TextUtils.isEmpty((CharSequence) data))) {
            return result;
        }

        try {
            result.data = new Gson().fromJson(data.toString(), mCls);
        } catch (Throwable e) {
            throw new DataException(e);
        }
        return result;
    }

    @Override
    public Object parseData(Object data) {
        //DO NOTHING
        return null;
    }
}
