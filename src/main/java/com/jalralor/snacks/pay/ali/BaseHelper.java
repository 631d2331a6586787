package com.jalralor.snacks.pay.ali;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the key=value strings Alipay returns.
 */
public class BaseHelper {

	/**
	 * Splits src at separator into key=value pairs. A value keeps everything after the first '=',
	 * so base64 signatures ending in '=' stay whole.
	 */
	public static JSONObject string2JSON(String src, String separator) {
		JSONObject json = new JSONObject();

		try {
			// separator is a regular expression for split, so characters such as '|' or '.' must
			// be escaped.
			String[] arr = src.split(separator);
			for (String pair : arr) {
				int index = pair.indexOf('=');
				// Pieces without '=' are skipped, and a repeated key keeps its last value.
				if (index < 0) {
					continue;
				}
				json.put(pair.substring(0, index), pair.substring(index + 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
