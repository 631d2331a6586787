/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (not served here): the app's
 * link to the WeChat app. See WXAPIFactory for how the stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands a WeChat request or answer carried by the intent to the handler; true if one was. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    /** The API level of the installed WeChat, 0 when it is not installed. */
    int getWXAppSupportAPI();

    /** Sends a request to WeChat; false when it can't be sent. */
    boolean sendReq(BaseReq req);
}
