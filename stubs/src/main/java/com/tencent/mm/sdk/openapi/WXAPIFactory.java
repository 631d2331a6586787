/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (not served here).
 * WeChat is not installed here, and the API it makes says so: it is not installed, registering
 * the app fails, the supported API level is 0, no request can be sent (so a payment is never
 * made) and no intent ever carries a WeChat answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NotInstalled();
    }

    /** The link to a WeChat that is not there. */
    private static final class NotInstalled implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "WeChat is not installed; not sent: " + req);
            return false;
        }
    }
}
