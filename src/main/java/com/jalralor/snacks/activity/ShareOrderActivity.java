/*
 * Lets the user share a photo of an order with a short caption. Once the views exist, the photo
 * goes through the image filter. When the filter returns OK, the filtered file replaces mPath and
 * starts uploading. The share menu checks that the caption is not blank, hides the keyboard and
 * runs upShareInfo off the main thread. upShareInfo posts the uploaded image URL and the caption
 * to get a link. share then sets up the WeChat, Moments and Sina Weibo content from the local file
 * and opens the share panel. A share that completes with code 200 sends a server callback, sets
 * RESULT_CODE_SUCCESS and finishes.
 */
package com.jalralor.snacks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalralor.libs.network.Request;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.snacks.view.UploadStateImageView;
import com.jalralor.snacks.R;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.view.CheckEditView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressWarnings("deprecation")
@EActivity(R.layout.act_share_order)
public class ShareOrderActivity extends PinBaseActivity {

	/**
	 * Serves only as a busy indicator: its refresh listener is empty, so it changes state only
	 * through the setRefreshing calls in upShareInfo.
	 */
	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Shows the photo and uploads it; getRemoteUrl throws DataNotReadyException when no URL can be
	 * given yet, which upShareInfo catches.
	 */
	@ViewById(R.id.shareImageView)
	UploadStateImageView mImageView;

	@ViewById(R.id.shareCheckEditView)
	CheckEditView mShareCheckEditView;
	
	/**
	 * Holds the launcher's file path at first and the filtered image's path after the filter
	 * returns OK; every share image is built from this local path.
	 */
	@Extra("extra_path")
	String mPath;
	
	/**
	 * Sent to both orderOrderShow and the show_callback request.
	 */
	@Extra("extra_order_no")
	String mOrderNO;

	public static final String EXTRA_PATH = "extra_path";
	
	public static final String EXTRA_ORDER_NO = "extra_order_no";
	
	public static final int REQUEST_IMAGE_FILTER = 200;
	
	/**
	 * Set only after a share post reports code 200; any other outcome leaves the result unset.
	 */
	public static final int RESULT_CODE_SUCCESS = 1000;

	@AfterViews
	void init() {
		setTitle("晒单");
		ActionBarPullToRefresh.from(mContext)
				.theseChildrenArePullable(new int[]{0})
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {

					}
				}).setup(mPullToRefreshLayout);
		
		mImageView.setIsOval(false);
		mShareCheckEditView.setShouldShowIndicator(true);
		// validate() in the share menu runs this validator, so an empty caption never reaches
		// upShareInfo.
		mShareCheckEditView.addDataValidator(new CheckEditView.NotEmptyValidator());

		// The photo goes through the filter first; its result shows and uploads it.
		ImageFilterActivity_.intent(this).mPath(mPath).startForResult(REQUEST_IMAGE_FILTER);
	}

	@OnActivityResult(REQUEST_IMAGE_FILTER)
	protected void onResult(int resultCode, Intent data) {
		// On a cancelled filter, mPath keeps the original path and no upload is started.
		if (resultCode == Activity.RESULT_OK) {
			mPath = data.getStringExtra(EXTRA_PATH);
			mImageView.upload(Uri.fromFile(new File(mPath)));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_detail_menu, menu);
		MenuItem menuCouponItem = menu.findItem(R.id.menu_item_shop_detail);
		// The click listener goes on the action view's TextView, so taps are handled here rather
		// than in onOptionsItemSelected.
		TextView textView = (TextView) MenuItemCompat.getActionView(menuCouponItem).findViewById(R.id.menu_text);
		textView.setText(ViewUtils.getTypeFaceString("分享"));
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_btn_share, 0, 0, 0);
		menuCouponItem.setVisible(true);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden before the background work starts, and only after the
				// caption passes validation.
				if (mShareCheckEditView.validate()) {
					
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						ShareOrderActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS
					);
					
					upShareInfo();
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	@Background
	void upShareInfo() {
		runOnUiThread(new Runnable() {
			public void run() {
				mPullToRefreshLayout.setRefreshing(true);
			}
		});
		
		try {
			// If this throws DataNotReadyException, orderOrderShow is never called and the user
			// only sees the "still uploading" toast.
			String imageUrl = mImageView.getRemoteUrl();
			String content = mShareCheckEditView.getText().toString().trim();
			// The returned string becomes the link target for the WeChat and Moments shares.
			String url = Server.orderOrderShow(mOrderNO, imageUrl, content);
			
			// share is @UiThread, so this only posts it. The finally block below may clear the
			// indicator before the share panel opens.
			share(url);
			
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} catch (UploadStateImageView.DataNotReadyException e) {
			ToastUtils.showFailureToast("图片还在上传中，请稍候");
		} finally {
			// Clears the indicator on success, on IOException and on DataNotReadyException alike.
			runOnUiThread(new Runnable() {
				public void run() {
					mPullToRefreshLayout.setRefreshing(false);
				}
			});
		}
	}
	
	
	@UiThread
	public void share(final String contentUrl) {
		String content = mShareCheckEditView.getText().toString().trim();
		
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		SocializeConfig socializeConfig = mController.getConfig();
		// Removes these platforms from the panel; WeChat, Moments and Sina are then set up below.
		socializeConfig.removePlatform(SHARE_MEDIA.SMS, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT);

		String appID = "YOUR_WEIXIN_APP_ID";
		mController.getConfig().supportWXPlatform(mContext, appID, contentUrl).setWXTitle("我的深夜美食");

		// Images come from the local file at mPath, not from the uploaded remote URL.
		UMImage mUMImgBitmap = new UMImage(mContext, mPath);
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setShareContent(content);
		mController.setShareMedia(weixinContent);

		UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(mContext, appID, contentUrl);
		// The Moments title is the fixed prefix plus the caption; for example, the caption
		// "noodles" gives "我的深夜美食-noodles".
		circleHandler.setCircleTitle("我的深夜美食-" + content);

		CircleShareContent circleMedia = new CircleShareContent(new UMImage(mContext, mPath));
		circleMedia.setShareContent(content);
		mController.setShareMedia(circleMedia);

		SinaShareContent sinaShareContent = new SinaShareContent(new UMImage(mContext, mPath));
		// Sina text is the caption followed by a fixed sentence.
		sinaShareContent.setShareContent(content + "我刚刚在@示例小店 晒了一单#夜宵#，寻找深夜灵魂食物。");
		mController.setShareMedia(sinaShareContent);

		mController.registerListener(new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only code 200 counts as success; other codes leave the activity open.
				if (eCode == 200) {
					showCallback();
					
					// The result is set before finish so the caller receives RESULT_CODE_SUCCESS.
					setResult(ShareOrderActivity.RESULT_CODE_SUCCESS);
					finish();
				}
			}
		});
		mController.openShare(mContext, false);
	}
	
	/**
	 * Runs on a background thread; a failure is only printed and does not undo the result already
	 * set.
	 */
	@Background
	void showCallback() {
		try {
			new Request().path("/order/show_callback")
				.param("orderNo", mOrderNO)
				.post();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
