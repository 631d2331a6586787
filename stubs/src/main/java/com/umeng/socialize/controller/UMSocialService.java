/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng social SDK (not
 * served here). Sharing to and signing in with WeChat, QQ, QZone or Sina Weibo need those
 * platforms' apps and services, which can't be had here, so every request is answered at once,
 * later on the main thread, through the listeners the app passes or registered:
 * - the share panel (openShare) shows no platform to choose and ends as cancelled, with no
 *   platform chosen: onComplete(null, 40000, entity) to the registered listeners;
 * - a share to a platform (postShare, directShare) fails: onStart(), then
 *   onComplete(platform, 40002, entity) to the given and the registered listeners;
 * - sign-in (doOauthVerify) fails: onStart(platform), then onError(SocializeException, platform);
 * - user data (getPlatformInfo) and follow fail with status 40002;
 * - forgetting a sign-in (deleteOauth) is done (200): there is none.
 * 200 means done. What the app sets to share is kept and shows in the log.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {

    private static final String TAG = "UMSocialService";
    /** Done. */
    private static final int CODE_DONE = 200;
    /** Ended without sharing: nothing was chosen. */
    private static final int CODE_CANCEL = 40000;
    /** Failed: the platform can't be reached here. */
    private static final int CODE_ERROR = 40002;

    private final String descriptor;
    private final SocializeEntity entity;
    private final List<SocializeListeners.SnsPostListener> snsPostListeners =
            new ArrayList<SocializeListeners.SnsPostListener>();
    private SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareImage;
    /** By kind: an image, or each platform's content. */
    private final Map<Class<?>, UMediaObject> shareMedia =
            new LinkedHashMap<Class<?>, UMediaObject>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
        this.entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setConfig(SocializeConfig config) {
        this.config = config;
    }

    /** Every later share result of this service also goes to this listener. */
    public void registerListener(SocializeListeners.SnsPostListener listener) {
        if (listener != null && !snsPostListeners.contains(listener)) {
            snsPostListeners.add(listener);
        }
    }

    /** The text shared where a platform has no content of its own (SMS among them). */
    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    /** An image, or one platform's content (replacing what was set for it before). */
    public void setShareMedia(UMediaObject media) {
        shareMedia.put(media.getClass(), media);
    }

    /**
     * No share board opens and activity and forceLogin are ignored, unlike the SDK, which shows
     * its platform panel here.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        Log.i(TAG, descriptor + ": no platform to share to here; " + sharing());
        final List<SocializeListeners.SnsPostListener> listeners = listeners(null);
        mainThread().post(new Runnable() {
            @Override
            public void run() {
                for (SocializeListeners.SnsPostListener listener : listeners) {
                    listener.onComplete(null, CODE_CANCEL, entity);
                }
            }
        });
    }

    public void postShare(Context context, SHARE_MEDIA platform,
            SocializeListeners.SnsPostListener listener) {
        failShare(platform, listener);
    }

    public void directShare(Context context, SHARE_MEDIA platform,
            SocializeListeners.SnsPostListener listener) {
        failShare(platform, listener);
    }

    /**
     * The SDK opens the platform's sign-in here; this stub always reports failure.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                    listener.onError(new SocializeException(CODE_ERROR,
                            "无法使用" + platform + "登录"), platform);
                }
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                    listener.onComplete(CODE_ERROR, null);
                }
            }
        });
    }

    public void follow(Context context, SHARE_MEDIA platform,
            final SocializeListeners.MulStatusListener listener, String... uids) {
        mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                    listener.onComplete(new MultiStatus(CODE_ERROR), CODE_ERROR, entity);
                }
            }
        });
    }

    /**
     * Forgets the app's sign-in with the platform. No sign-in ever succeeds here, so there is
     * none to forget, and that is done (status 200).
     */
    public void deleteOauth(Context context, SHARE_MEDIA platform,
            final SocializeListeners.SocializeClientListener listener) {
        mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                    listener.onComplete(CODE_DONE, entity);
                }
            }
        });
    }

    private void failShare(final SHARE_MEDIA platform,
            SocializeListeners.SnsPostListener listener) {
        Log.i(TAG, descriptor + ": can't share to " + platform + " here; " + sharing());
        final List<SocializeListeners.SnsPostListener> listeners = listeners(listener);
        mainThread().post(new Runnable() {
            @Override
            public void run() {
                for (SocializeListeners.SnsPostListener l : listeners) {
                    l.onStart();
                }
                for (SocializeListeners.SnsPostListener l : listeners) {
                    l.onComplete(platform, CODE_ERROR, entity);
                }
            }
        });
    }

    /** The given listener and the registered ones, each once. */
    private List<SocializeListeners.SnsPostListener> listeners(
            SocializeListeners.SnsPostListener given) {
        Set<SocializeListeners.SnsPostListener> all =
                new LinkedHashSet<SocializeListeners.SnsPostListener>();
        if (given != null) {
            all.add(given);
        }
        all.addAll(snsPostListeners);
        return new ArrayList<SocializeListeners.SnsPostListener>(all);
    }

    private static Handler mainThread() {
        return new Handler(Looper.getMainLooper());
    }

    private String sharing() {
        return "text=" + shareContent + ", image=" + shareImage + ", media=" + shareMedia.values()
                + ", " + config;
    }
}
