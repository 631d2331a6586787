/*
 * Converts the data value with the given class through JsonUtils.fromJsonArrayWithName, and
 * rethrows JSON errors as IOException.
 */
package com.jalralor.libs.network.parser;

import com.jalralor.utils.JsonUtils;

import java.io.IOException;

import org.json.JSONException;

public class TypedNamedListResponseParser<T> extends TypedListResponseParser<T> {
    private Class<?> mType;
    public TypedNamedListResponseParser(Class<?> type) {
        super(type);
        mType = type;
    }

    @Override
    public Object parseData(Object data) throws IOException {
        try {
            // Replaces the list conversion entirely; the superclass's parseData is not called
            // here.
            return JsonUtils.fromJsonArrayWithName(data.toString(), mType);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
