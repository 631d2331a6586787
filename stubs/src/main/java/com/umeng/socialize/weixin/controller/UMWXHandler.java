/*
 * Stand-in for com.umeng.socialize.weixin.controller.UMWXHandler of the Umeng social SDK's
 * WeChat part (not served here): WeChat (or, with setToCircle(true), WeChat Moments) with the
 * app's WeChat id and secret. WeChat answers through the app's WXEntryActivity, not an activity
 * result, so the request code is never looked up.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 10086;

    private final String appId;
    private boolean toCircle;

    /**
     * appSecret is ignored here, whereas Umeng's handler uses it for WeChat sign-in.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(REQUEST_CODE);
        this.appId = appId;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public String toString() {
        return "UMWXHandler[" + appId + (toCircle ? ", Moments]" : "]");
    }
}
