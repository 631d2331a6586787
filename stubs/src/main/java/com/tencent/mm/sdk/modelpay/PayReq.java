/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq of the WeChat SDK (not served here): a
 * payment request with the fields of the prepaid order the app's server signed.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public String toString() {
        return "PayReq[appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId
                + "]";
    }
}
