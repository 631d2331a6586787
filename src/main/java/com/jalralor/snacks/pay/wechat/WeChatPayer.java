/*
 * Connects an activity to the WeChat SDK for payment. The constructor creates and registers an API
 * handle, then passes the activity's intent through handleIntent. pay copies the wxPay block of a
 * PayInfo into a PayReq and sends it only when the installed WeChat reports enough API support.
 * onResp forwards each response to the OnPayResult callback.
 */
package com.jalralor.snacks.pay.wechat;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.jalralor.snacks.entity.PayInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatPayer implements IWXAPIEventHandler {

    IWXAPI api;
    OnPayResult mCallBack;
    Activity mActivity = null;

    public WeChatPayer(Activity activity, OnPayResult cb) {
        mActivity = activity;
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        mCallBack = cb;
        // mCallBack is assigned before this call because a response carried by the launching
        // intent reaches onResp, and so the callback, during construction.
        api.handleIntent(activity.getIntent(), this);
    }

    public void pay(PayInfo rsp) {
        // When payment is unsupported, nothing is sent, no toast is shown and the callback is not
        // called.
        if (isSupportPay()) {
            PayInfo.TenPayInfo req = rsp.wxPay;

            PayReq po = new PayReq();
            po.appId = "YOUR_WECHAT_APP_ID";
            po.partnerId = req.partnerid;
            po.prepayId = req.prepayid;
            po.nonceStr = req.noncestr;
            po.timeStamp = req.timestamp;
            po.packageValue = req.packageStr;
            po.sign = req.sign;
            Toast.makeText(mActivity,"正常调起支付", Toast.LENGTH_SHORT).show();
            api.sendReq(po);
        }

    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay response type
        if (resp.getType() == 5) {
        }
        Log.d("result", resp.errStr + resp.errCode + resp);
        // This runs for every response type, not only payment responses.
        mCallBack.onResult(resp);
    }

    /**
     * Compares the API level that the installed WeChat reports against a fixed minimum, inclusive.
     */
    public boolean isSupportPay() {
        final int supportPay = 570425345;
        boolean isPaySupported = api.getWXAppSupportAPI() >= supportPay;

        return isPaySupported;
    }

    /**
     * Reads getIntent() at call time, so it dispatches whatever intent the activity holds then,
     * not the one seen by the constructor.
     */
    public void handleIntent() {
        api.handleIntent(mActivity.getIntent(), this);
    }

    public interface OnPayResult {
        public void onResult(BaseResp rsp);
    }

}
