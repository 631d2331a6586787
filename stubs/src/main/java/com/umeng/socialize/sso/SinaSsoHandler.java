/*
 * Stand-in for com.umeng.socialize.sso.SinaSsoHandler of the Umeng social SDK (not served here):
 * Sina Weibo's single sign-on (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 5650;

    public SinaSsoHandler() {
        super(REQUEST_CODE);
    }
}
