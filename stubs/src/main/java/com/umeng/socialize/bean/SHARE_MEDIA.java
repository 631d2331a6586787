/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social SDK (not served here):
 * the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, TENCENT, RENREN, DOUBAN, EMAIL, SMS
}
