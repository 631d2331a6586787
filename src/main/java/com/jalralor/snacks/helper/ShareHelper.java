/*
 * Sets up the Umeng social share SDK for one Activity and pushes per-platform content to it before
 * showing the share board or posting directly. The constructors register handlers for WEIXIN chat,
 * WEIXIN_CIRCLE, QQ and SINA with the SDK. Each share method then rewrites the controller's
 * SocializeConfig (removed platforms, platform list and order, SMS toggle), sets a content object
 * per platform and calls openShare, directShare or postShare. All methods work through one
 * UMSocialService, so each call overwrites the config and content that earlier calls left there.
 * The host Activity must forward onActivityResult here so SSO logins can finish.
 */
package com.jalralor.snacks.helper;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {

    /**
     * Used to build every UMImage and passed to openShare, directShare and postShare, so it must
     * be a live Activity when these run.
     */
    private Activity mContext;
    /**
     * Holds the last listener given to setShareListener.
     */
    private SocializeListeners.SnsPostListener mSnsPostListener;

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String QZONE_APP_ID = "YOUR_QZONE_APP_ID";
    public static final String QZONE_APP_KEY = "YOUR_QZONE_APP_KEY";

    /**
     * Initialised before any constructor body runs, so addSinaPlatform can already reach its
     * config from the constructor.
     */
    private UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    /**
     * Registers all four handlers. addSinaPlatform also stores its handler in the controller
     * config, which onActivityResult later looks up.
     */
    public ShareHelper(Activity context) {
        this.mContext = context;
        addWXPlatform(context);
        addWXCicele(context);
        addQQPlatform(context);
        addSinaPlatform();
    }

    /**
     * With isSina false only the two WEIXIN handlers are registered: the flag gates both the QQ
     * and the SINA setup.
     */
    public ShareHelper(Activity context, boolean isSina) {
        this.mContext = context;
        addWXPlatform(context);
        addWXCicele(context);
        if (isSina) {
            addQQPlatform(context);
            addSinaPlatform();
        }

    }

    /**
     * Registered on the controller, so it fires for every later share made through it, not only
     * for one call.
     */
    public void setShareListener(SocializeListeners.SnsPostListener l) {
        mSnsPostListener = l;
        mController.registerListener(l);
    }

    /**
     * No setToCircle call, so this handler targets WEIXIN chat, not the circle.
     */
    private void addWXPlatform(Activity context) {
        UMWXHandler wxHandler = new UMWXHandler(context, WEIXIN_APP_ID, WEIXIN_APP_SECRET);
        wxHandler.addToSocialSDK();
    }

    /**
     * Each platform gets its own content object built from the same strings and image.
     * weiboMessage goes only to SINA, and smsText becomes the controller-wide text.
     */
    public void share(String shareTitle, String shareText, String weiboMessage, String smsText,
            String targetUrl, UMImage shareImg, boolean isSmsShare) {
        SocializeConfig config = mController.getConfig();
        // Platforms are removed before the list and order are set, so the board offers only the
        // four given here.
        config.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT);
        config.setShareSms(isSmsShare);
        config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ);
        config.setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ);
        // A default image from the launcher icon is set on the controller. The per-platform
        // contents below still carry shareImg.
        mController.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
        WeiXinShareContent wxShareContent = new WeiXinShareContent(shareImg);
        wxShareContent.setShareMedia(shareImg);
        wxShareContent.setTitle(shareTitle);
        wxShareContent.setShareContent(shareText);
        wxShareContent.setTargetUrl(targetUrl);
        mController.setShareMedia(wxShareContent);

        CircleShareContent circleMedia = new CircleShareContent(shareImg);
        circleMedia.setShareContent(shareText);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareText);
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);

        // SINA content gets only weiboMessage as its text, with no title or target URL.
        SinaShareContent sinaShareContent = new SinaShareContent(shareImg);
        sinaShareContent.setShareContent(weiboMessage);

        QQShareContent qqShareContent = new QQShareContent(shareImg);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setTargetUrl(targetUrl);
        qqShareContent.setShareContent(shareText);
        mController.setShareMedia(qqShareContent);

        QZoneShareContent qZoneShareContent = new QZoneShareContent(shareImg);
        qZoneShareContent.setTitle(shareTitle);
        qZoneShareContent.setShareContent(shareText);
        qZoneShareContent.setTargetUrl(targetUrl);
        mController.setShareMedia(qZoneShareContent);

        mController.setShareMedia(sinaShareContent);
        // Controller-wide text, separate from the per-platform contents set above.
        mController.setShareContent(smsText);

        // The board opens with false here, while the resource-id overload passes true.
        mController.openShare(mContext, false);

    }

    /**
     * Same flow as the UMImage overload, but the image is a drawable resource id. A new UMImage is
     * built per platform from the same id. The platform list and order are set here on every call,
     * as in the UMImage overload.
     */
    public void share(String shareTitle, String shareText1, String weiboMessage, String smsText,
            String targetUrl, int shareImg1, boolean isSmsShare) {
        SocializeConfig config = mController.getConfig();
        config.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT);
        config.setShareSms(isSmsShare);
        config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ);
        config.setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ);
        // Built from the drawable id for WEIXIN chat. Every other platform below creates its own
        // UMImage from the same id.
        UMImage mUMImgBitmap = new UMImage(mContext, shareImg1);
        WeiXinShareContent wxShareContent = new WeiXinShareContent(mUMImgBitmap);
        wxShareContent.setShareContent(shareText1);
        wxShareContent.setTargetUrl(targetUrl);
        wxShareContent.setTitle(shareTitle);
        mController.setShareMedia(wxShareContent);

        CircleShareContent circleMedia = new CircleShareContent(new UMImage(mContext, shareImg1));
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareText1);
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);

        // Unlike the UMImage overload, SINA content here also gets the target URL and title.
        SinaShareContent sinaShareContent = new SinaShareContent(new UMImage(mContext, shareImg1));
        sinaShareContent.setShareContent(weiboMessage);
        sinaShareContent.setTargetUrl(targetUrl);
        sinaShareContent.setTitle(shareTitle);
        mController.setShareMedia(sinaShareContent);

        // The QQ image is attached through setShareMedia, and no target URL is set.
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareMedia(new UMImage(mContext, shareImg1));
        qqShareContent.setShareContent(shareText1);
        qqShareContent.setTitle(shareTitle);
        mController.setShareMedia(qqShareContent);

        // A new SinaSsoHandler replaces the one set during construction, so onActivityResult
        // resolves SINA results against this instance from now on.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        mController.openShare(mContext, true);

    }

    /**
     * Skips the board and posts straight to SINA. The image is built from a string, and the result
     * reaches the caller only through snsPostListener.
     */
    public void shareToWeibo(String shareMessage, String image,
            SocializeListeners.SnsPostListener snsPostListener) {
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareMedia(new UMImage(mContext, image));
        sinaShareContent.setShareContent(shareMessage);
        mController.setShareMedia(sinaShareContent);
        // Turns off the SDK's own toast for this and any later share through this controller.
        mController.getConfig().closeToast();
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.directShare(mContext, SHARE_MEDIA.SINA, snsPostListener);
    }


    /**
     * Registers a fresh circle handler using App.get() instead of the Activity, then posts the
     * content straight to WEIXIN_CIRCLE without showing the board.
     */
    public void shareToWX(String shareTitle, String shareText, String targetUrl,
            UMImage shareImg,
            SocializeListeners.SnsPostListener snsPostListener) {

        UMWXHandler umwxCircleHandler = new UMWXHandler(App.get(), WEIXIN_APP_ID,
                WEIXIN_APP_SECRET);
        umwxCircleHandler.setToCircle(true);
        umwxCircleHandler.addToSocialSDK();


        CircleShareContent circleMedia = new CircleShareContent(shareImg);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareText);
        circleMedia.setTargetUrl(targetUrl);

        mController.setShareMedia(circleMedia);
        mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
    }

    /**
     * Posts through directShare to SHARE_MEDIA.QQ, using an image built from the string and only
     * the message as text.
     */
    public void shareToQZone(String ShareMessage, String image,
            SocializeListeners.SnsPostListener snsPostListener) {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareMedia(new UMImage(mContext, image));
        qqShareContent.setShareContent(ShareMessage);
        mController.setShareMedia(qqShareContent);
        mController.directShare(mContext, SHARE_MEDIA.QQ, snsPostListener);
    }


    /**
     * setToCircle(true) makes this second WEIXIN handler target the circle instead of chat.
     */
    private void addWXCicele(Activity context) {
        UMWXHandler umwxCircleHandler = new UMWXHandler(context, WEIXIN_APP_ID, WEIXIN_APP_SECRET);
        umwxCircleHandler.setToCircle(true);
        umwxCircleHandler.addToSocialSDK();

    }

    /**
     * The QQ SSO handler is created with the QZONE app id and key.
     */
    private void addQQPlatform(Activity context) {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, QZONE_APP_ID,
                QZONE_APP_KEY);
        qqSsoHandler.addToSocialSDK();


    }

    /**
     * The handler is stored in the config after it is added, so onActivityResult can find it by
     * request code.
     */
    private void addSinaPlatform() {
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        sinaSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(sinaSsoHandler);
    }

    /**
     * Call this from the host Activity's onActivityResult. The request code picks the SSO handler.
     * A null handler means no handler is known for that code, and the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig().
                getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Narrows the board to WEIXIN and WEIXIN_CIRCLE by also removing SINA and QQ. A later share()
     * call sets its own four-platform list again.
     */
    public void shareWxAndCicle(String shareTitle, String shareText, String smsText,
            String targetUrl, String image, boolean isSmsShare) {
        SocializeConfig config = mController.getConfig();
        config.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ);
        config.setShareSms(isSmsShare);
        config.setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        // Writes the changed config back onto the controller before the content is set.
        mController.setConfig(config);
        mController.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
        // A string image source is used here, and a separate UMImage is built from it for the
        // circle content.
        UMImage mUMImgBitmap = new UMImage(mContext, image);
        WeiXinShareContent wxShareContent = new WeiXinShareContent(mUMImgBitmap);
        wxShareContent.setShareMedia(mUMImgBitmap);
        wxShareContent.setTitle(shareTitle);
        wxShareContent.setShareContent(shareText);
        wxShareContent.setTargetUrl(targetUrl);

        mController.setShareMedia(wxShareContent);

        CircleShareContent circleMedia = new CircleShareContent(new UMImage(mContext, image));
        circleMedia.setShareContent(shareText);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareText);
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);

        // smsText becomes the controller-wide text, as in share().
        mController.setShareContent(smsText);

        mController.openShare(mContext, false);

    }

}
