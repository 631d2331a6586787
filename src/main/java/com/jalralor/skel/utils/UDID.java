package com.jalralor.skel.utils;

import android.provider.Settings;

import com.jalralor.skel.app.App;

import java.util.UUID;

/**
 * A device id that stays the same across launches: made once (from ANDROID_ID when the device
 * has a usable one, else random) and kept in the app's preferences. Reinstalling makes a new one
 * when ANDROID_ID is missing.
 */
public class UDID {

    private static final String PREF_KEY = "udid";

    /**
     * ANDROID_ID value shared by many devices of one buggy Android 2.2 batch.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String sUdid;

    public static synchronized String get() {
        if (sUdid == null) {
            PrefImpl pref = PrefImpl.ofApp();
            sUdid = pref.getString(PREF_KEY, null);
            if (sUdid == null) {
                sUdid = create();
                pref.set(PREF_KEY, sUdid);
            }
        }
        return sUdid;
    }

    private static String create() {
        String androidId = Settings.Secure.getString(App.get().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
            return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        }
        return UUID.randomUUID().toString();
    }
}
