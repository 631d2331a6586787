/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng social SDK (not served here):
 * a platform's single sign-on, known by the request code of the activity result it would come
 * back with. No sign-in can be had here, so no sign-on activity is ever started and none is
 * waiting for a result.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The request code of this platform's sign-on result. */
    public final int getRequestCode() {
        return requestCode;
    }

    /** Makes the platform known to every service (the shared SocializeConfig). */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Hands a sign-on activity's result to the sign-in that waits for it. None ever waits here
     * (UMSocialService answers every sign-in at once), so there is nothing to hand it to.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
