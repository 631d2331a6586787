/*
 * Parses a JSON envelope with status, text and data fields into an HttpResult. Non-200 statuses
 * become exceptions, and the data value goes to a subclass's parseData for conversion.
 */
package com.jalralor.libs.network.parser;

import android.text.TextUtils;

import com.jalralor.libs.network.HttpResult;
import com.jalralor.libs.network.exception.DataException;
import com.jalralor.libs.network.exception.LoginNeededException;
import com.jalralor.libs.network.exception.ServerException;
import com.jalralor.utils.Logger;

import java.io.IOException;

import org.json.JSONObject;

public abstract class PinResponseParser extends AbstractResponseParser {
    public abstract Object parseData(Object data) throws IOException;

    @Override
		public HttpResult parse(byte[] responseData) throws IOException {
			HttpResult httpResult = new HttpResult();
			JSONObject json = null;
			try {
				// The bytes are decoded with the platform default charset, and malformed JSON
				// becomes a DataException.
				json = new JSONObject(new String(responseData));
				Logger.d("NETWORK","response: "+json.toString());
			} catch (Exception e) {
				throw new DataException(e);
			}

    	// A missing status reads as 0, so it ends in a ServerException.
    	httpResult.code = json.optInt("status", 0);
			httpResult.message = json.optString("text");

    	if (httpResult.code != 200) {
                // Status 401 becomes the LoginNeededException subtype, and any other non-200
                // status becomes a plain ServerException.
                if (httpResult.code == 401) {
                    throw new LoginNeededException(httpResult.code, httpResult.message);
                }
    		throw new ServerException(httpResult.code, httpResult.message);
    	}

        Object data = json.opt("data");
		// Absent or empty-string data returns the result with data unset and skips parseData.
		if (data == null
			|| (data instanceof CharSequence && TextUtils.isEmpty((CharSequence) data))) {
			return httpResult;
		}

    	try {
			httpResult.data = parseData(data);
		} catch (Throwable e) {
			throw new DataException(e);
		}
    	
		return httpResult;
	}
}
