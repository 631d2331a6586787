/*
 * Starts JPush, binds this device's UDID as the alias together with the given tags, and keeps the
 * caller's listener in a static field for getListener. It also registers a BaseActivity lifecycle
 * hook so that JPush's onPause and onResume run for every Activity. getListener returns null until
 * init has run.
 */
package com.jalralor.snacks.jpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.utils.UDID;
import com.jalralor.utils.Logger;

import java.util.Set;

public class JPush {

    private static final String TAG = "jpush";
    /**
     * Static and shared app-wide, and replaced on each init call.
     */
    private static Listener mListener;

    public interface Listener {

        void onNotificationOpened(String message);
    }

    public static void setDebugMode(boolean debugMode) {
        JPushInterface.setDebugMode(debugMode);
    }

    public static void init(Context context, Set<String> tags, Listener listener) {

        JPushInterface.init(context);

        String udid = JPushInterface.getUdid(context);
        Log.d(TAG, "JPush: udid=" + udid);

        //override the old alias.
        JPushInterface.setAliasAndTags(context, UDID.get(), tags, new TagAliasCallback() {
            // The result code is only logged, and a failed alias or tag bind is not retried.
            @Override
            public void gotResult(int i, String alias, Set<String> tags) {
                Logger.d(TAG, "JPush: setAlias got result. result=" + i + " alias=" + alias
                        + " tags=" + tags);
            }
        });

        mListener = listener;

        // The hook is registered under the "jpush" key.
        BaseActivity.registerLifeCycleHook(TAG, new BaseActivity.LifeCycleHook() {
            @Override
            public void onPause(Activity activity) {
                JPushInterface.onPause(activity);
            }

            @Override
            public void onResume(Activity activity) {
                JPushInterface.onResume(activity);
            }
        });

    }

    public static Listener getListener() {
        return mListener;
    }

}
