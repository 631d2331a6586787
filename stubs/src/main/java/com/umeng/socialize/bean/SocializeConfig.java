/*
 * Stand-in for com.umeng.socialize.bean.SocializeConfig of the Umeng social SDK (not served
 * here): a service's settings, the platforms of its share panel and the sign-on handlers by
 * request code. Handlers added with UMSsoHandler.addToSocialSDK go to the shared config, which
 * every service's config falls back to.
 */
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class SocializeConfig {

    private static final SocializeConfig SHARED = new SocializeConfig();

    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();
    /** The share panel: the platforms added, those taken off, their order, SMS or not. */
    private final EnumSet<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private final List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();
    private boolean shareSms;
    private boolean toast = true;
    private SocializeListeners.MulStatusListener oauthDialogFollowListener;

    /** The config shared by every service. */
    public static SocializeConfig getSocializeConfig() {
        return SHARED;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    /** The handler waiting for an activity result with this request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        UMSsoHandler handler = ssoHandlers.get(requestCode);
        if (handler == null && this != SHARED) {
            handler = SHARED.getSsoHandler(requestCode);
        }
        return handler;
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        removed.addAll(Arrays.asList(platforms));
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms.clear();
        this.platforms.addAll(Arrays.asList(platforms));
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder.clear();
        platformOrder.addAll(Arrays.asList(platforms));
    }

    public void setShareSms(boolean shareSms) {
        this.shareSms = shareSms;
    }

    /** No toasts of the SDK's own on share results. */
    public void closeToast() {
        toast = false;
    }

    /** Listener of the follow offered in a sign-in dialog (no such dialog is shown here). */
    public void setOauthDialogFollowListener(SocializeListeners.MulStatusListener listener) {
        oauthDialogFollowListener = listener;
    }

    /** Puts WeChat on the share panel. */
    public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
        addPlatform(SHARE_MEDIA.WEIXIN);
        return new UMWXHandler(context, appId, contentUrl);
    }

    /** Puts WeChat Moments on the share panel. */
    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
        addPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        return new UMWXHandler(context, appId, contentUrl);
    }

    /** Puts QQ on the share panel. */
    public void supportQQPlatform(Activity activity, String appId, String appKey, String url) {
        // Only QQ's place on the panel is kept and the arguments are ignored; the SDK also sets up
        // QQ sign-on with them.
        addPlatform(SHARE_MEDIA.QQ);
    }

    private void addPlatform(SHARE_MEDIA platform) {
        if (!platforms.contains(platform)) {
            platforms.add(platform);
        }
    }

    @Override
    public String toString() {
        return "SocializeConfig[platforms=" + platforms + ", order=" + platformOrder
                + ", removed=" + removed + ", sms=" + shareSms + ", toast=" + toast
                + ", followListener=" + (oauthDialogFollowListener != null) + "]";
    }
}
