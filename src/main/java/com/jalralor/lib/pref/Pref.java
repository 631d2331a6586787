/*
 * Static wrapper around the app's default SharedPreferences, which is opened once when the class
 * loads. Writes go through set, which picks the typed put method by the value's runtime class and
 * stores any other non-null object as Gson JSON. getObject reads such JSON back into the requested
 * class. Each write commits synchronously.
 */
package com.jalralor.lib.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalralor.lib.app.PinApplication;

public class Pref {
    private static SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(PinApplication.getApp());

    public static void clear() {
        sPref.edit().clear().commit();
    }

    public static void remove(String key) {
        sPref.edit().remove(key).commit();
    }

    public static void set(String key, Object value) {
        SharedPreferences.Editor edit = sPref.edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value != null) {
            edit.putString(key, new Gson().toJson(value));
        }
        edit.commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPref.getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sPref.getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sPref.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sPref.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return sPref.getString(key, defValue);
    }

    public static Object getObject(String key, Class<?> cls) {
        String json = getString(key, null);
        // Returns null when the key is absent. The JSON must have been written by set for the same
        // class.
        return json != null ? new Gson().fromJson(json, cls) : null;
    }
}
