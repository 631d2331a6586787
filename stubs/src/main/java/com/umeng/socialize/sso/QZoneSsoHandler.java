/*
 * Stand-in for com.umeng.socialize.sso.QZoneSsoHandler of the Umeng social SDK (not served here):
 * QZone's single sign-on with the app's QQ app id and key (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 5657;

    /**
     * appId and appKey are ignored, whereas Umeng's handler signs in with them.
     */
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(REQUEST_CODE);
    }
}
