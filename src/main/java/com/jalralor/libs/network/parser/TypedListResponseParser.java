/*
 * Converts the data value into a list of the given element class through JsonUtils.fromJsonArray,
 * and rethrows JSON errors as IOException.
 */
package com.jalralor.libs.network.parser;

import com.jalralor.utils.JsonUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class TypedListResponseParser<T> extends TypedResponseParser<List<T>> {
	private Class<?> mType;
	public TypedListResponseParser(Class<?> type) {
		super(type);
		mType = type;
	}

	@Override
	public Object parseData(Object data) throws IOException {
		try {
			// The data value is serialised back to text before parsing.
			return JsonUtils.fromJsonArray(data.toString(), mType);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
