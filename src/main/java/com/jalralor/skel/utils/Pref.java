/*
 * Static facade that forwards every clear, remove, set and get call to PrefImpl.ofApp(), so
 * callers read and write the app's preferences without holding an instance. Default values and
 * type handling are left to PrefImpl.
 */
package com.jalralor.skel.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalralor.skel.app.App;

public class Pref {

    private static SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(App.get());

    public static void clear() {
        PrefImpl.ofApp().clear();
    }

    public static void remove(String key) {
        PrefImpl.ofApp().remove(key);
    }

    /**
     * Accepts any Object; how each value type is stored is decided by PrefImpl.
     */
    public static void set(String key, Object value) {
        PrefImpl.ofApp().set(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PrefImpl.ofApp().getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return PrefImpl.ofApp().getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return PrefImpl.ofApp().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return PrefImpl.ofApp().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return PrefImpl.ofApp().getString(key, defValue);
    }

    /**
     * The target class goes to PrefImpl along with the key.
     */
    public static <T> T getObject(String key, Class<T> cls) {
        return PrefImpl.ofApp().getObject(key, cls);
    }

}
