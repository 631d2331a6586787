package com.jalralor.snacks.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.event.WXPayEvent;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity with the result of a payment. The result is posted as WXPayEvent to
 * whichever screen started the payment, and the activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Responses from WeChat are handled with the api created for this id.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Carried in WXPayEvent to the screen that started the payment; names are used as they stand.
     */
    public enum PayResult {
        success, cancle, fail, error
    }

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent rather than the one the activity was
        // created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode 0 is paid, -2 the user cancelled, -1 an error (signature, app id, WeChat itself);
     * any other code is a failure.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses post an event.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResult result;
            switch (resp.errCode) {
                case 0:
                    result = PayResult.success;
                    break;
                case -2:
                    result = PayResult.cancle;
                    break;
                case -1:
                    result = PayResult.error;
                    break;
                default:
                    result = PayResult.fail;
                    break;
            }
            EventBusUtils.post(new WXPayEvent(result));
        }
        // Runs for every response type, so the activity never stays open once WeChat has answered.
        finish();
    }
}
