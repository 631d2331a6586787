/*
 * Converts the data value to an object of the stored reflective type by turning it back into text
 * for JsonUtils.fromJson.
 */
package com.jalralor.libs.network.parser;

import com.jalralor.utils.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

public class TypedResponseParser<T> extends PinResponseParser {
	Type mType = null;

	public TypedResponseParser(Type type) {
		mType = type;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object parseData(Object data) throws IOException {
		return JsonUtils.fromJson(data.toString(), mType);
	}
}
