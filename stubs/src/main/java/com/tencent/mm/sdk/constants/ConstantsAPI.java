/*
 * Stand-in for com.tencent.mm.sdk.constants.ConstantsAPI of the WeChat SDK (not served here):
 * the type of WeChat's answer to a payment (BaseResp.getType()).
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
