/*
 * Runs third-party login through the Umeng social SDK for Sina Weibo, QQ Zone and WeChat, then
 * links the result to the app's own account. Each login method sets up that platform's handler and
 * starts OAuth with this object as the listener. On success, onComplete fetches the platform
 * profile and getUserInfo gives WeChat fields the same names as the others. loadUserInfo then asks
 * the server for an existing user and calls performLogin to create one when there is none. Server
 * calls run on new threads and report back to ILoginStatus through runOnUiThread.
 */
package com.jalralor.snacks.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.entity.ShareUserInfo;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.event.LoggedInEvent;
import com.jalralor.snacks.fragment.CouponListFragment_;
import com.jalralor.snacks.fragment.GiftFragment_;
import com.jalralor.snacks.fragment.OrderListFragment_;
import com.jalralor.snacks.fragment.PointsFragment_;
import com.jalralor.snacks.fragment.WalletFragment_;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.manager.UserManager_;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginHelper implements SocializeListeners.UMAuthListener
{
	/**
	 * These are the plat codes sent to the server and stored on the saved user; getPlat picks
	 * among sina, weixin and qq.
	 */
	public static final String PLATFORM_SINA = "sina";
	public static final String PLATFORM_WEIXIN_CIRCLE = "wxtimeline";
	public static final String PLATFORM_QQ = "qq";
	public static final String PLATFORM_WEIXIN = "weixin";

	/**
	 * One Umeng service shared by all login calls; its config holds the SSO handler that
	 * onActivityResult later looks up by request code.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);

	ILoginStatus mLoginStatus;

	Activity mActivity;

	public LoginHelper(Activity context, ILoginStatus loginStatus)
	{
		mLoginStatus = loginStatus;
		mActivity = context;
	}

	public void loginWeibo()
	{
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		SocializeConfig config = mController.getConfig();
		// Putting the handler on the shared config lets onActivityResult route the Sina SSO result
		// back to it.
		config.setSsoHandler(sinaSsoHandler);
		// When the OAuth dialog's follow step completes, the only effect is a test toast.
		config.setOauthDialogFollowListener(new SocializeListeners.MulStatusListener() {
			@Override
			public void onStart()
			{

			}

			@Override
			public void onComplete(MultiStatus status, int serial, SocializeEntity entity)
			{
				ToastUtils.showTestToast("关注");
			}
		});
		mController.doOauthVerify(mActivity, SHARE_MEDIA.SINA, this);
	}

	public void loginQQ()
	{
		// QQ login authorises against QZONE, which is why clearQQCache also clears QZONE and
		// getPlat maps it to qq.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		mController.getConfig().setSsoHandler(qZoneSsoHandler);
		mController.doOauthVerify(mActivity, SHARE_MEDIA.QZONE, this);
	}

	public void loginWechat()
	{
		UMWXHandler wxHandler = new UMWXHandler(mActivity, ShareHelper.WEIXIN_APP_ID, ShareHelper.WEIXIN_APP_SECRET);
		// The WeChat handler is registered with the SDK before authorising, using the app id and
		// secret from ShareHelper.
		wxHandler.addToSocialSDK();
		mController.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, this);
	}

	// 清除QQ授权缓存，下次QQ登录重新授权
	public void clearQQCache()
	{
		mController.deleteOauth(mActivity, SHARE_MEDIA.QZONE, null);
	}

	public static boolean isWeixinInstalled(Context context)
	{
		// Uses the same WeChat app id as loginWechat to ask the WeChat SDK whether the app is
		// installed.
		return WXAPIFactory.createWXAPI(context, ShareHelper.WEIXIN_APP_ID).isWXAppInstalled();
	}

	/**
	 * 登录成功后打开登录前要去的页面：type 为登录入口（11 订单，12、22 兑换券，13 积分，14 专属礼券，17 钱包），
	 * 其他 type 有 webUrl 时重新打开该网页，否则不跳转。
	 */
	public void skipPage(int type, String webUrl)
	{
		switch (type)
		{
			case 11:
				OrderListFragment_.builder().build().showAsActivity();
				break;
			case 12:
			case 22:
				CouponListFragment_.builder().isSelectCoupon(false).build().showAsActivity();
				break;
			case 13:
				PointsFragment_.builder().build().showAsActivity();
				break;
			case 14:
				GiftFragment_.builder().build().showAsActivity();
				break;
			case 17:
				WalletFragment_.builder().build().showAsActivity();
				break;
			default:
				if (!TextUtils.isEmpty(webUrl))
				{
					WebFragment_.builder().url(webUrl).build().showAsActivity();
				}
				break;
		}
	}

	private static String getPlat(SHARE_MEDIA platform)
	{
		if (platform == SHARE_MEDIA.SINA) return PLATFORM_SINA;
		if (platform == SHARE_MEDIA.WEIXIN) return PLATFORM_WEIXIN;
		// Any platform other than SINA and WEIXIN, QZONE included, maps to qq.
		return PLATFORM_QQ;
	}

	@Override
	public void onStart(SHARE_MEDIA platform)
	{
	}

	@Override
	public void onComplete(Bundle value, final SHARE_MEDIA platform)
	{
		// Login continues only for a bundle with a non-empty uid; otherwise this callback does
		// nothing and mLoginStatus is not told.
		if (value != null && !TextUtils.isEmpty(value.getString("uid")))
		{
			getUserInfo(platform);

			if (platform == SHARE_MEDIA.SINA)
			{
				// After a Sina login, this also follows a fixed Sina account; the result of that
				// follow is ignored.
				mController.follow(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.MulStatusListener() {

					@Override
					public void onStart()
					{

					}

					@Override
					public void onComplete(MultiStatus multiStatus, int i, SocializeEntity socializeEntity)
					{

					}
				}, "YOUR_SINA_FOLLOW_UID");
			}
		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform)
	{
		// Tells the caller about the failure first, then shows the SDK's localized error text.
		mLoginStatus.onFail();
		ToastUtils.showFailureToast("授权失败\n" + e.getLocalizedMessage());
	}

	@Override
	public void onCancel(SHARE_MEDIA platform)
	{
		mLoginStatus.onFail();
	}

	// 获取用户第三方信息
	private void getUserInfo(final SHARE_MEDIA platform)
	{
		mController.getPlatformInfo(mActivity, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart()
			{

			}

			@Override
			public void onComplete(int status, Map<String, Object> info)
			{
				// Status 200 with a non-null map goes on to the server step; any other status, or
				// a null map, fails the login and shows both values in the toast.
				if (status == 200 && info != null)
				{
					if (platform == SHARE_MEDIA.WEIXIN)
					{
						// 微信返回的字段名与新浪、QQ不同
						Map<String, Object> wxInfo = new HashMap<String, Object>(info);
						wxInfo.put("uid", info.get("openid"));
						wxInfo.put("screen_name", info.get("nickname"));
						wxInfo.put("profile_image_url", info.get("headimgurl"));
						info = wxInfo;
					}
					loadUserInfo(platform, info);
				}
				else
				{
					mLoginStatus.onFail();
					ToastUtils.showFailureToast(String.format("授权失败\nstatus=%s, info=%s", status, info));
				}
			}
		});
	}

	// 将SSO授权结果交给对应的处理器
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The request code picks which registered SSO handler, if any, owns this result; codes
		// with no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}

	void loadUserInfo(final SHARE_MEDIA platform, final Map<String, Object> info)
	{
		// The server request blocks, so it runs on a new thread, and mLoginStatus is only called
		// through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// String.valueOf turns a missing uid into the text "null" instead of throwing.
				String id = String.valueOf(info.get("uid"));

				try
				{
					UserInfo userInfo = new Request().path("/user/load_info").param("openid", id)
							.param("plat", getPlat(platform)).parseAs(UserInfo.class);
					// A null result is taken to mean the server has no account for this openid and
					// plat, so performLogin creates one.
					if (userInfo == null)
					{
						performLogin(platform, info);
					} else
					{
						// plat is set locally before saving, so the stored user records which
						// platform signed in.
						userInfo.plat = getPlat(platform);
						UserManager_.getInstance_(mActivity).saveUserInfo(userInfo);
						ToastUtils.showSuccessToast("授权成功");
						// LoggedInEvent is posted before onSuccess is queued to the UI thread.
						EventBusUtils.post(new LoggedInEvent());
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								mLoginStatus.onSuccess();
							}
						});
					}
				} catch (IOException e)
				{
					ToastUtils.showFailureToast("授权失败\n" + e.getMessage());
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							mLoginStatus.onFail();
						}
					});
				}
			}
		}).start();
	}

	void performLogin(final SHARE_MEDIA platform, final Map<String, Object> info)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					// Sends the screen_name, profile_image_url and uid keys, which is why
					// getUserInfo renames WeChat's fields to match.
					final ShareUserInfo userInfo = new Request().path("/user/init_info").param("nickName", info.get("screen_name"))
							.param("avatar", info.get("profile_image_url")).param("openId", info.get("uid"))
							.param("plat", getPlat(platform)).parseAs(ShareUserInfo.class);
					// A null response or a null userInfo throws here and is caught below as a
					// failure, because this catch takes every Exception and not only IOException.
					userInfo.userInfo.plat = getPlat(platform);
					UserManager_.getInstance_(mActivity).saveUserInfo(userInfo.userInfo);
					ToastUtils.showSuccessToast("授权成功");
					EventBusUtils.post(new LoggedInEvent());
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							// For Sina only, posts the server's share message and image straight
							// to Weibo with the SDK's toasts closed, then reports success.
							if(platform == SHARE_MEDIA.SINA)
							{
								mController.setShareContent(userInfo.shareMessage);
								mController.setShareMedia(new UMImage(mActivity, userInfo.shareImage));
								mController.getConfig().closeToast();
								mController.directShare(mActivity, platform, null);
							}
							mLoginStatus.onSuccess();
						}
					});
				} catch (Exception e)
				{
					ToastUtils.showFailureToast("授权失败\n" + e.getMessage());
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							mLoginStatus.onFail();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Receives the login outcome; after server calls onSuccess and onFail arrive on the UI thread,
	 * while for errors and cancels onFail is called straight from the SDK callback.
	 */
	public interface ILoginStatus
	{
		void onUserInfoLoading();

		void onSuccess();

		void onFail();
	}
}
