/*
 * Shows one shop's details and lets the user mark it as a favorite, call it or share it. Loading
 * shows the spinner and fetches /shop_detail by shopId in the background. showShopDetailInfo then
 * stores the shop and builds the header, map and optional text rows on the main thread. The
 * favorite button posts Server.favorite and flips the local mIsCollect flag only when the call
 * succeeds. The call button dials a number, or offers a choice when the phone field holds several
 * numbers. The share menu builds its content from mShopInfo.shareContent. Because mShopInfo stays
 * null until loading succeeds, the call and share handlers check it first.
 */
package com.jalralor.snacks.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.view.ShopDetailHeaderView_;
import com.jalralor.snacks.view.ShopDetailMapView;
import com.jalralor.snacks.view.ShopDetailMapView_;
import com.jalralor.snacks.widget.VerticalListItem;
import com.jalralor.snacks.widget.WidgetView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressWarnings("deprecation")
@EActivity(R.layout.act_widget_shop_detail)
public class ShopDetailActivity extends PinBaseActivity {
	
	@ViewById(R.id.layout_base)
	WidgetView mLayoutBase;
	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;
	@ViewById(R.id.collectText)
	TextView mCollectText;
	@ViewById(R.id.collectView)
	View mCollectView;
	/**
	 * Used by the detail request, the favorite call and the dial counter.
	 */
	@Extra(EXTRA_SHOP_ID)
	long shopId;
	@Extra(EXTRA_SHOP_NAME)
	String shopName;
	
	/**
	 * Starts from shopInfo.isFav and flips after each successful favorite request; collectUI draws
	 * the button from it.
	 */
	boolean mIsCollect;
	/**
	 * Null until the detail request succeeds.
	 */
	ShopInfo mShopInfo;
	/**
	 * Created in init so that onActivityResult can reach its SSO handler even before any share.
	 */
	UMSocialService mController;
	
	public static final String EXTRA_SHOP_ID = "extra_shop_id";
	public static final String EXTRA_SHOP_NAME = "extra_shop_name";

	@AfterViews
	void init() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(new int[]{0}).listener(new OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {

			}
		}).setup(mPullToRefreshLayout);
		
		// The spinner turns on before the request; the finally block in getShopDetailInfo turns it
		// off.
		mPullToRefreshLayout.setRefreshing(true);
		getShopDetailInfo();
		
		setTitle("");
	}
	
	@Background
	void getShopDetailInfo() {
		try {
			ShopInfo shopInfo = new Request().path("/shop_detail")
				.param("shopId", shopId)
				.parseAs(ShopInfo.class);
			// Assigned on the background thread before the UI build is posted.
			mShopInfo = shopInfo;
			showShopDetailInfo(shopInfo);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			// Clears the spinner on success and on IOException alike.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.setRefreshing(false);
				}
			});
		}
	}
	
	@UiThread
	void showShopDetailInfo(final ShopInfo shopInfo) {
		mIsCollect = shopInfo.isFav;
		collectUI();
		
		// Views are appended in order: header, then map, then any text rows.
		mLayoutBase.addSubView(ShopDetailHeaderView_.build(this).setShopInfo(shopInfo));
		ShopDetailMapView mapView = ShopDetailMapView_.build(this);
		mapView.setShopInfo(shopInfo);
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop's coordinates, name and address are passed to MapActivity as extras.
				Intent intent = new Intent(mContext, MapActivity.class);
				intent.putExtra("extra_latitude", shopInfo.geoLat);
				intent.putExtra("extra_longitude", shopInfo.geoLng);
				intent.putExtra("extra_title", shopInfo.shopName);
				intent.putExtra("extra_address", shopInfo.address);
				startActivity(intent);
			}
		});
		mLayoutBase.addSubView(mapView);
		
		// Each row is added only if its text is non-empty, so a shop with neither gets only the
		// header and map.
		if (!TextUtils.isEmpty(shopInfo.topDishes)) {
			mLayoutBase.addItem(new VerticalListItem().setTitle("推荐菜品").setDescription(shopInfo.topDishes));
		}
		
		if (!TextUtils.isEmpty(shopInfo.description)) {
			mLayoutBase.addItem(new VerticalListItem().setTitle("餐厅介绍").setDescription(shopInfo.description));
		}
	}
	
	@Click(R.id.collectView)
	void clickCollectView() {
		// The spinner shows immediately; the finally block in collect clears it.
		mPullToRefreshLayout.setRefreshing(true);
		collect();
	}
	
	@Background
	void collect() {
		try {
			// The same request is sent whether or not the shop is already a favorite. Only success
			// leads to the flip, so an IOException leaves the button unchanged.
			Server.favorite(shopId);
			collectSuccess();
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.setRefreshing(false);
				}
			});
		}
	}
	
	@UiThread
	void collectSuccess() {
		// Flips the flag: true becomes false and false becomes true.
		if (mIsCollect) {
			mIsCollect = false;
		} else {
			mIsCollect = true;
		}
		
		collectUI();
	}
	
	/**
	 * In the favorite state the text is red (0xFFFF0000) with the collected icon and background;
	 * otherwise it is white with the other set.
	 */
	void collectUI() {
		if (mIsCollect) {
			mCollectView.setBackgroundResource(R.drawable.ic_collection_bottom);
			mCollectText.setTextColor(0xFFFF0000);
			mCollectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_collection_icon, 0, 0, 0);
			mCollectText.setText("已收藏");
		} else {
			mCollectView.setBackgroundResource(R.drawable.btn_bottom_select);
			mCollectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_not_collection_icon, 0, 0, 0);
			mCollectText.setTextColor(0xFFFFFFFF);
			mCollectText.setText("收藏");
		}
	}
	
	@Click(R.id.callView)
	void clickcCallView() {
		// Taps before the details load do nothing.
		if (mShopInfo != null) {
			if (TextUtils.isEmpty(mShopInfo.telephone)) {
				// An empty phone field hides the call button on the first tap.
				findViewById(R.id.callView).setVisibility(View.GONE);
			} else {
				String tel = mShopInfo.telephone.trim();
				// Any whitespace means several numbers. For example, "123 456" splits into ["123",
				// "456"], both are shown as dialog items, and the tapped index is dialed.
				Pattern pattern = Pattern.compile("\\s");
				Matcher matcher = pattern.matcher(tel);
				if (matcher.find()) {
					// several numbers separated by whitespace: let the user pick one
					final String[] array = tel.split("\\s");

					AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder().setItems(array,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									call(array[arg1]);
								}
							});
					dialog.create().show(mContext);
				} else {
					call(tel);
				}
			}
		}
	}
	
	private void call(String tel) {
		// The counter request runs in the background, so the dialer opens without waiting for it.
		count();
		Intent intent = new Intent();
		// DIAL opens the dialer with the number filled in; the user still places the call.
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:" + tel));
		startActivity(intent);
	}
	
	@Background
	void count() {
		try {
			// A failure is only printed, so the dial goes ahead either way.
			Server.counter(shopId, "tel", "shop");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_detail_menu, menu);
		MenuItem menuCouponItem = menu.findItem(R.id.menu_item_shop_detail);
		TextView textView = (TextView) MenuItemCompat.getActionView(menuCouponItem).findViewById(R.id.menu_text);
		textView.setText(ViewUtils.getTypeFaceString("分享"));
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_btn_share, 0, 0, 0);
		menuCouponItem.setVisible(true);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing needs both the loaded shop and its shareContent; otherwise only a
				// failure toast is shown.
				if (mShopInfo == null || mShopInfo.shareContent == null) {
					ToastUtils.showFailureToast("没有分享内容");
				} else {
					share();
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Relies on the menu check above for non-null mShopInfo and shareContent.
	 */
	public void share() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		SocializeConfig socializeConfig = mController.getConfig();
		// Unlike the order share screen, SMS stays in the panel.
		socializeConfig.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT);

		String appID = "YOUR_WEIXIN_APP_ID";
		String contentUrl = mShopInfo.shareContent.shareUrl;
		// WeChat and Moments both link to shareContent.shareUrl, and both use the shop name as
		// their title.
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(mContext, appID, contentUrl);
		wxHandler.setWXTitle(mShopInfo.shopName);

		UMImage mUMImgBitmap = new UMImage(mContext, mShopInfo.shareContent.shareImage);
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setShareContent(mShopInfo.shareContent.shareWeixin);
		mController.setShareMedia(weixinContent);

		UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(mContext, appID, contentUrl);
		circleHandler.setCircleTitle(mShopInfo.shopName);

		CircleShareContent circleMedia = new CircleShareContent(new UMImage(mContext, mShopInfo.shareContent.shareImage));
		circleMedia.setShareContent(mShopInfo.shareContent.shareWeixin);
		mController.setShareMedia(circleMedia);

		SinaShareContent sinaShareContent = new SinaShareContent(new UMImage(mContext, mShopInfo.shareContent.shareImage));
		sinaShareContent.setShareContent(mShopInfo.shareContent.weibo);
		mController.setShareMedia(sinaShareContent);

		// The general share text is set from the shareContent.sms field.
		mController.setShareContent(mShopInfo.shareContent.sms);
		mController.openShare(mContext, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Looks up the SSO handler registered for this request code and hands it the result, so a
		// Sina login started from the share panel can finish. For unrelated request codes the
		// lookup returns null and nothing happens.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);						
		}
	}
}
