/*
 * Stand-in for com.umeng.socialize.sso.UMWXHandler of the older Umeng social SDK (not served
 * here): the WeChat or WeChat Moments entry that SocializeConfig.supportWXPlatform /
 * supportWXCirclePlatform add, with the title shared to it.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class UMWXHandler {

    private final String appId;
    private final String contentUrl;
    private String wxTitle;
    private String circleTitle;

    public UMWXHandler(Context context, String appId, String contentUrl) {
        this.appId = appId;
        this.contentUrl = contentUrl;
    }

    public void setWXTitle(String title) {
        wxTitle = title;
    }

    public void setCircleTitle(String title) {
        circleTitle = title;
    }

    @Override
    public String toString() {
        return "UMWXHandler[" + appId + ", url=" + contentUrl + ", title=" + wxTitle
                + ", circleTitle=" + circleTitle + "]";
    }
}
