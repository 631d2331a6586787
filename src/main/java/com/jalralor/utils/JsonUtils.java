package com.jalralor.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson conversions between JSON text and the entity classes. Parse failures of the list and
 * object forms come out as JSONException, the one exception their callers catch.
 */
public class JsonUtils {

    /**
     * One shared Gson, which is thread-safe, so all callers may use it at once.
     */
    private static final Gson sGson = new Gson();

    /**
     * Gson's own runtime exception passes through for malformed text.
     */
    public static <T> T fromJson(String json, Type type) {
        return sGson.fromJson(json, type);
    }

    /**
     * json is an array of objects of cls; the result is an ArrayList.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T> cls) throws JSONException {
        // The type List<cls> is built at runtime because a generic class can't be named in a
        // TypeToken literal; Gson fills it as an ArrayList.
        Type listType = TypeToken.getParameterized(List.class, cls).getType();
        try {
            return sGson.fromJson(json, listType);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * json is an object that names its one list, e.g. {"categories":[...]} or {"adList":[...]};
     * the first array member is read as a list of cls, whatever its name.
     */
    public static List fromJsonArrayWithName(String json, Class<?> cls) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // With several array members, the one picked follows the keys' iteration order.
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            Object value = obj.opt(keys.next());
            if (value instanceof JSONArray) {
                return fromJsonArray(value.toString(), cls);
            }
        }
        // An object without an array member is an error, not an empty list.
        throw new JSONException("no named array in " + json);
    }

    public static JSONObject toJsonObj(Object obj) throws JSONException {
        // Goes through Gson's text, so names follow Gson's rules and null fields are left out,
        // since Gson skips nulls by default.
        return new JSONObject(sGson.toJson(obj));
    }
}
