/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (Umeng's update
 * service, not to be had here). Every check answers "no update" (status 1, no response), later
 * on the main thread, to the listener set at that moment, so a listener set right after
 * update() still gets it. With no update there is never a dialog to pop up.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;
    /**
     * These flags are never read here; in Umeng's SDK they limit checks to Wi-Fi and pop up its
     * dialog.
     */
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for a newer version of the app: there is none. */
    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /** Offers the update found; none is ever found, so there is nothing to offer. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
