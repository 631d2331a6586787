package com.jalralor.lib.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralor.lib.network.Request;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.lib.utils.EventBusUtils;
import com.jalralor.snacks.entity.ShareUserInfo;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.event.LoggedInEvent;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.network.Server;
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

import java.io.IOException;
import java.util.Map;

public class LoginHelper implements SocializeListeners.UMAuthListener
{
	public static final String PLATFORM_SINA = "sina";
	public static final String PLATFORM_WEIXIN_CIRCLE = "wxtimeline";
	public static final String PLATFORM_QQ = "qq";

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
		config.setSsoHandler(sinaSsoHandler);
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
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		mController.getConfig().setSsoHandler(qZoneSsoHandler);
		mController.doOauthVerify(mActivity, SHARE_MEDIA.QZONE, this);
	}

	@Override
	public void onStart(SHARE_MEDIA platform)
	{
	}

	@Override
	public void onComplete(Bundle value, final SHARE_MEDIA platform)
	{
		if (value != null && !TextUtils.isEmpty(value.getString("uid")))
		{
			getUserInfo(platform);

			if (platform == SHARE_MEDIA.SINA)
			{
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
				if (status == 200 && info != null)
				{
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
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}

	void loadUserInfo(final SHARE_MEDIA platform, final Map<String, Object> info)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String id = String.valueOf(info.get("uid"));

				try
				{
					UserInfo userInfo = Server.userLoadInfo(platform == SHARE_MEDIA.SINA ? PLATFORM_SINA : PLATFORM_QQ, id);
					if (userInfo == null)
					{
						performLogin(platform, info);
					} else
					{
						userInfo.plat = platform == SHARE_MEDIA.SINA ? PLATFORM_SINA : PLATFORM_QQ;
						UserManager_.getInstance_(mActivity).saveUserInfo(userInfo);
						ToastUtils.showSuccessToast("授权成功");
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
					final ShareUserInfo userInfo = new Request().path("/user/init_info").param("nickName", info.get("screen_name"))
							.param("avatar", info.get("profile_image_url")).param("openId", info.get("uid"))
							.param("plat", platform == SHARE_MEDIA.SINA ? PLATFORM_SINA : PLATFORM_QQ).parseAs(ShareUserInfo.class);
					userInfo.userInfo.plat = platform == SHARE_MEDIA.SINA ? PLATFORM_SINA : PLATFORM_QQ;
					UserManager_.getInstance_(mActivity).saveUserInfo(userInfo.userInfo);
					ToastUtils.showSuccessToast("授权成功");
					EventBusUtils.post(new LoggedInEvent());
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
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

	public interface ILoginStatus
	{
		void onUserInfoLoading();

		void onSuccess();

		void onFail();
	}
}
