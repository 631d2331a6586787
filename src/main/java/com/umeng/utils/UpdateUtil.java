package com.umeng.utils;

import android.app.Activity;

import com.umeng.update.UmengUpdateAgent;

/**
 * The app's update check at start, through Umeng's update agent with its usual settings (only on
 * Wi-Fi; an update found is offered in the agent's own dialog). The screens that check on demand
 * change those settings for their check and put them back afterwards.
 */
public class UpdateUtil {

    public static void checkUpdate(Activity activity) {
        // Uses whatever settings the agent holds now, so it must not run while an on-demand check
        // has them changed.
        UmengUpdateAgent.update(activity);
    }
}
