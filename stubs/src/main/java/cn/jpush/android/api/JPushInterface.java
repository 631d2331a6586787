/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK (JPush's push service, not
 * to be had here). The device's alias and tags are kept in memory, and setting them answers
 * success (0) with what was set, later on the main thread. The action and extra names are those
 * of the JPush SDK, so a broadcast sent with them (an opened notification, say) reaches the
 * app's receivers as it would from the SDK. No message ever comes from a server.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED =
            "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED =
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED =
            "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK =
            "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static final int RESULT_SUCCESS = 0;

    private static boolean debugMode;
    private static String udid;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The JPush SDK registers the device with its server here; this stub only logs, so no
     * registration broadcast ever follows.
     */
    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init: push service stand-in, no server messages");
        }
    }

    /** The device id JPush knows this device by. */
    public static synchronized String getUdid(Context context) {
        if (udid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            udid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
        }
        return udid;
    }

    /** Replaces the alias (null keeps it) and the tags (null keeps them). */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
            TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias;
            }
            if (newTags != null) {
                tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
            }
        }
        answer(callback);
    }

    /** Replaces the tags (an empty set clears them). */
    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        setAliasAndTags(context, null, newTags, callback);
    }

    /**
     * Empty here, unlike the JPush SDK, where this and onPause report the activity's use to JPush
     * statistics.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void answer(final TagAliasCallback callback) {
        final String currentAlias;
        final Set<String> currentTags;
        synchronized (JPushInterface.class) {
            currentAlias = alias;
            currentTags = tags;
        }
        if (debugMode) {
            Log.d(TAG, "alias=" + currentAlias + " tags=" + currentTags);
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(RESULT_SUCCESS, currentAlias, currentTags);
            }
        });
    }
}
