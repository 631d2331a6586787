/*
 * Wraps one Umeng social service per instance to share text, images and links. share configures
 * WeChat, WeChat Moments and Sina Weibo content and opens the platform panel. Its two overloads
 * differ only in whether the image is a String or an int. shareToWeibo, shareToWX and shareToQZone
 * each post straight to one platform with a per-call listener. onActivityResult forwards activity
 * results to the matching SSO handler so logins can complete.
 */
package com.jalralor.snacks.utils;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class ShareUtils {

    /**
     * QQ credentials passed to supportQQPlatform in shareToQZone.
     */
    public static final String QZONE_APP_ID = "QZONE_APP_ID_PLACEHOLDER";
    public static final String QZONE_APP_KEY = "QZONE_APP_KEY_PLACEHOLDER";

    /**
     * The single controller all methods configure; config changes made through getConfig() are
     * applied to this object, not to a fresh one per call.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    private SocializeListeners.SnsPostListener mSnsPostListener;
    private Activity mContext;

    public ShareUtils(Activity context) {
        mContext = context;
    }

    /**
     * The listener is registered on the controller, so it hears results of panel shares; the
     * direct-share methods take their own listener instead.
     */
    public void setSharelistenser(SocializeListeners.SnsPostListener l) {
        mSnsPostListener = l;
        mController.registerListener(mSnsPostListener);
    }

    /**
     * The url becomes the link of both WeChat messages, weixinTitle titles both, and smsText is
     * set as the controller's general share text before the panel opens.
     */
    public void share(String weixinTitle, String weixinText, String weiboText, String smsText,
                      String url, String image, boolean isSms) {

        // 设置分享内容

        SocializeConfig socializeConfig = mController.getConfig();
        // Drops these platforms from the panel before the platforms below are configured.
        socializeConfig.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT);

        socializeConfig.setShareSms(isSms);

        // WeChat app id used for both the chat and Moments handlers; shareToWX uses the same
        // literal.
        String appID = "WEIXIN_APP_ID_PLACEHOLDER";

        // 1.添加微信分享
        UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(mContext, appID, url);
        // The title is set on the handler, while the body text goes on the content object built
        // next.
        wxHandler.setWXTitle(weixinTitle);

        // A separate UMImage is built from the same image for each content object.
        UMImage mUMImgBitmap = new UMImage(mContext, image);
        WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
        weixinContent.setShareContent(weixinText);
        mController.setShareMedia(weixinContent);

        //2.添加微信朋友圈
        UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(mContext, appID, url);
        circleHandler.setCircleTitle(weixinTitle);
        UMImage localImageLogo = new UMImage(mContext, image);
        CircleShareContent circleMedia = new CircleShareContent(localImageLogo);
        circleMedia.setShareContent(weixinText);
        mController.setShareMedia(circleMedia);

        /**
         * 3.新浪微博
         */
        SinaShareContent sinaShareContent = new SinaShareContent(new UMImage(mContext, image));
        // 设置sina分享内容
        sinaShareContent.setShareContent(weiboText);
        mController.setShareMedia(sinaShareContent);

        // An SSO handler must be on the config so onActivityResult can find it by request code
        // when Sina login returns.
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        mController.getConfig().setSsoHandler(sinaSsoHandler);

        mController.setShareContent(smsText);
        // Opened last, after every content object and handler has been set.
        mController.openShare(mContext, false);
    }

    /**
     * Same steps as the String overload, with the image given as an int for UMImage; keep the two
     * in sync when changing either.
     */
    public void share(String weixinTitle, String weixinText, String weiboText, String smsText,
                      String url, int image, boolean isSms) {

        // 设置分享内容

        SocializeConfig socializeConfig = mController.getConfig();
        socializeConfig.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT);

        socializeConfig.setShareSms(isSms);

        String appID = "WEIXIN_APP_ID_PLACEHOLDER";

        // 1.添加微信分享
        UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(mContext, appID, url);
        wxHandler.setWXTitle(weixinTitle);

        UMImage mUMImgBitmap = new UMImage(mContext, image);
        WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
        weixinContent.setShareContent(weixinText);
        mController.setShareMedia(weixinContent);

        //2.添加微信朋友圈
        UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(mContext, appID, url);
        circleHandler.setCircleTitle(weixinTitle);
        UMImage localImageLogo = new UMImage(mContext, image);
        CircleShareContent circleMedia = new CircleShareContent(localImageLogo);
        circleMedia.setShareContent(weixinText);
        mController.setShareMedia(circleMedia);

        /**
         * 3.新浪微博
         */
        SinaShareContent sinaShareContent = new SinaShareContent(new UMImage(mContext, image));
        // 设置sina分享内容
        sinaShareContent.setShareContent(weiboText);
        mController.setShareMedia(sinaShareContent);

        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        mController.getConfig().setSsoHandler(sinaSsoHandler);

        mController.setShareContent(smsText);
        mController.openShare(mContext, false);
    }

    /**
     * Posts straight to Sina without the panel, with Umeng's toast closed so the caller's listener
     * is the only result report.
     */
    public void shareToWeibo(String weiboContent, String weiboImage, SocializeListeners.SnsPostListener snsPostListener) {
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareMedia(new UMImage(mContext, weiboImage));
        sinaShareContent.setShareContent(weiboContent);
        mController.setShareMedia(sinaShareContent);
        mController.getConfig().closeToast();
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.directShare(mContext, SHARE_MEDIA.SINA, snsPostListener);
    }

    // 分享微信朋友圈
    public void shareToWX(String wxContent, String wxUrl, String wxImage, SocializeListeners.SnsPostListener snsPostListener) {
        // Configures only the Moments handler, with wxContent used both as title and body text.
        String appID = "WEIXIN_APP_ID_PLACEHOLDER";
        UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(mContext, appID, wxUrl);
        circleHandler.setCircleTitle(wxContent);
        UMImage localImageLogo = new UMImage(mContext, wxImage);
        CircleShareContent circleMedia = new CircleShareContent(localImageLogo);
        circleMedia.setShareContent(wxContent);
        mController.setShareMedia(circleMedia);
        mController.directShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
    }

    // 分享到QQ
    public void shareToQZone(String qzoneContent, String qzoneImage, SocializeListeners.SnsPostListener snsPostListener) {
        // Registers QQ on every call with a fixed target URL; despite the method name, directShare
        // is sent to SHARE_MEDIA.QQ.
        mController.getConfig().supportQQPlatform(mContext, QZONE_APP_ID, QZONE_APP_KEY, "http://snacks.example");
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareMedia(new UMImage(mContext, qzoneImage));
        qqShareContent.setShareContent(qzoneContent);
        mController.setShareMedia(qqShareContent);
        mController.directShare(mContext, SHARE_MEDIA.QQ, snsPostListener);
    }

    /**
     * Must be called from the host Activity's onActivityResult so an SSO login can finish; request
     * codes without a handler are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
    }

}
