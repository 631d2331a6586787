/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (not served here).
 * WeChat is not installed here, and the API it makes says so: it is not installed, registering
 * the app fails, the supported API level is 0, no request can be sent (so a payment is never
 * made). An intent that carries WeChat's answer to a payment in the SDK's own extras
 * ("_wxapi_command_type" 5, "_wxapi_baseresp_errcode", "_wxapi_baseresp_errstr"), as WeChat
 * starts the app's WXPayEntryActivity with it, is handed to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    /**
     * The context and appId are ignored, so the result never reaches WeChat, unlike the SDK's API,
     * which talks to the installed WeChat app.
     */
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
            // Only a payment answer is handed on, and the extras are taken as they come; the SDK
            // also hands on other kinds of request and answer.
            if (intent == null || handler == null || intent.getIntExtra("_wxapi_command_type", 0)
                    != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            BaseResp resp = new PayResp();
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
            resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
            handler.onResp(resp);
            return true;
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

    /** WeChat's answer to a payment. */
    private static final class PayResp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_PAY_BY_WX;
        }
    }
}
