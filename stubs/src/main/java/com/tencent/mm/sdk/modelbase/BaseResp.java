/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat SDK (not served here):
 * WeChat's answer to a request, its error code (0: done), error text and type (5: payment).
 * WeChat is not installed here, so no answer is ever made.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}
