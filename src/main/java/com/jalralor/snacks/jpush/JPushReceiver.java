package com.jalralor.snacks.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands an opened notification's extra JSON to the listener given to {@link JPush#init}.
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "jpush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // All other actions are ignored.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // extra is null when the Intent carries none; it is passed on as it is.
            String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            Log.d(TAG, "JPush: notification opened. extra=" + extra);
            // The listener stays null until JPush.init has run.
            JPush.Listener listener = JPush.getListener();
            if (listener != null) {
                listener.onNotificationOpened(extra);
            }
        }
    }
}
