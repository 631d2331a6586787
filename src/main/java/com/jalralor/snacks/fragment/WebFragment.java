/*
 * Hosts a web page in a WebView fragment and turns the page's custom-scheme navigations into
 * native actions. shouldOverrideUrlLoading matches each URL by prefix. It can open app screens (or
 * login when logged out), share to WeChat, add dishes to the order, report the cart count, or
 * close the page. Any other URL goes to the base class. JavaScript callback names sent by the page
 * are checked by callbackName and kept in fields, then called through invokeJs when event-bus
 * events arrive for order changes and profile updates. Dish adds fetch dish data on a background
 * thread and apply it on the UI thread.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.OnActivityResultEvent;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.UDID;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.event.OrderDishClearedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.event.ToIndexEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.helper.ShareHelper;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.Utils;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.utils.Logger;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.json.JSONArray;

@EFragment
public class WebFragment extends BaseWebFragment {

	@Bean
	UserManager mUserManager;

	@Bean
	DishManager dishManager;

	@Bean
	PlaceOrderManager placeOrderManager;

	/**
	 * Listener for friend shares; an eCode of 200 counts as success, and only successful Sina and
	 * WeChat Moments shares are reported to the server, as "sina" and "wxtimeline".
	 */
	SocializeListeners.SnsPostListener l = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			if (eCode == 200) {
				ToastUtils.showSuccessToast("分享成功");
				if (platform == SHARE_MEDIA.SINA) {
					shareCallback("sina");
				} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
					shareCallback("wxtimeline");
				}
			} else {
				ToastUtils.showFailureToast("分享失败");
			}
		}

	};

	/**
	 * Names of page JavaScript functions, each either null or a dotted identifier from
	 * callbackName; they receive the cart count after order updates, 0 after the order is cleared,
	 * and true after a profile update.
	 */
	private String callBackMethodName;
	private String clearCallBackMethodName;
	private String loginCallBackMechodName;

	@FragmentArg
	String title;

	@FragmentArg
	String url;

	/**
	 * The user agent suffix is set before loadUrl so the first request already carries the version
	 * name, user info id and device id.
	 */
	@AfterViews
	void init() {
		setTitle(title);

		// set custom userAgent to change network request header
		String userAgent = String.format(
				"yexiao/%s userInfoId/%d uuid/%s", App.get().getVersionName(),
				mUserManager.getUserInfoId(), UDID.get());
		setUserAgentSuffix(userAgent);

		loadUrl(url);
	}

	@Override
	protected boolean titleUpdatedToPage() {
		return StringUtils.isEmpty(title) || title.startsWith("http");
	}

	/**
	 * Created by the first share and kept so later activity results can be handed to it.
	 */
	private ShareHelper mShareHelper;

	@Override
	protected boolean shouldOverrideUrlLoading(String url) {

		Log.d("result", "url =" + url);

		if (url == null)
			return false;

		boolean shouldOverride = false;

		// Parsed once and shared by the branches; the share_init listener keeps this map, so a
		// later menu click shares with the values from this URL.
		final HashMap<String, String> uri = Utils.getParamsMap(url);

		if (url.startsWith("pdsnacks://share_weixin")) {// 打开分享对话框

			shouldOverride = performshareWeixin(uri);

		} else if (url.startsWith("http://api.shop.example/pay/wap/callback?")) {// 支付结果

			// The page closes only when the callback's result is "success", but the load is
			// stopped either way.
			doPayResult(url);

			shouldOverride = true;

		} else if (url.startsWith("pdsnacks://shop_detail")) {// 打开餐厅

			shopDetail(uri);

			shouldOverride = true;

		} else if (url.startsWith("pdsnacks://page/PersonalCoupon")) {// 我的优惠券

			// Logged-out users go to login with this page's url and a per-screen type code;
			// FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the application
			// context, not an activity.
			if (mUserManager.isLoggedIn()) {
				GiftFragment_.builder().build().showAsActivity();
			} else {
				LoginActivity_.intent(App.get())
						.weburl(this.url)
						.type(14)
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.start();
			}
			shouldOverride = true;

		} else if (url.startsWith("pdsnacks://Evaluate")) {// 去评分
			Utils.rateApp(getActivity());
			shouldOverride = true;
		} else if (url.startsWith("pdsnacks://Login")) {// 调登录页面
			// The callback stored here is called with true when a UserProfileUpdatedEvent arrives.
			dismissLoadingDialog();

			if (uri.containsKey("callBackMethod")) {
				loginCallBackMechodName = callbackName(uri.get("callBackMethod"));
			}
			LoginActivity_.intent(getActivity())
					.type(0).start();
			shouldOverride = true;
		} else if (url.startsWith("pdsnacks://page/wallet")) {// 钱包

			if (mUserManager.isLoggedIn()) {
				WalletFragment_.builder().build().showAsActivity();
			} else {
				LoginActivity_.intent(App.get())
						.weburl(this.url)
						.type(17)
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.start();
			}
			shouldOverride = true;

		} else if (url.startsWith("pdsnacks://page/points")) {// 积分
			if (mUserManager.isLoggedIn()) {
				PointsFragment_.builder().build().showAsActivity();
			} else {
				LoginActivity_.intent(App.get())
						.weburl(this.url)
						.type(13)
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.start();
			}
			shouldOverride = true;

		} else if (url.startsWith("pdsnacks://page/coupon")) {// 优惠劵

			if (mUserManager.isLoggedIn()) {
				CouponListFragment_.builder().build().showAsActivity();
			} else {
				LoginActivity_.intent(App.get())
						.weburl(this.url)
						.type(22)
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.start();
			}
			shouldOverride = true;
		} else if (url.startsWith("pdsnacks://page/menuView")) {// 菜单操作栏

			if (uri.containsKey("callBackMethod")) {
				clearCallBackMethodName = callbackName(uri.get("callBackMethod"));
			}

			// The order list opens only when at least one item has been ordered.
			if (placeOrderManager.getTotalCount() > 0) {
				MenuOrderListFragment_.builder().build().show();
			} else {
				ToastUtils.showTestToast("您还没有点餐");
			}

			shouldOverride = true;

		} else if (url.startsWith("pdsnacks://page/menu")) {

			// addDish runs in the background, so true is returned before any dish is fetched.
			addDish(uri);

			shouldOverride = true;

		} else if (url.startsWith("pdsnacks://cart_count")) {

			String methodName = callbackName(uri.get("callBackMethod"));
			// Replies at once with the current total from placeOrderManager.
			invokeJs(methodName, clientCartCount());

			shouldOverride = true;
		} else if (url.startsWith("pdsnacks://share_init")) {
			// Adds a share menu item instead of sharing now; the click returns false, so it does
			// not consume the menu event.
			addMenuItem("分享", new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					performshareWeixin(uri);

					return false;
				}
			});

			shouldOverride = true;
		} else if (url.startsWith("pdsnacks://to_index")) {
			// Closes this screen, as a ToIndexEvent also does.
			finish();

			shouldOverride = true;
		} else {
			shouldOverride = super.shouldOverrideUrlLoading(url);
		}

		return shouldOverride;
	}

	/**
	 * Expects menuId and amount as comma-separated lists in matching order, e.g. menuId=3,7 and
	 * amount=1,2 asks for 1 of dish 3 and 2 of dish 7. Any failure, including a missing menuId or
	 * amount, is caught and passed to ExceptionUtils.
	 */
	@Background
	void addDish(HashMap<String, String> uri) {
		Log.d("web", uri.toString());

		try {
			String[] menuIdArray = uri.get("menuId").split(",");
			String amount = uri.get("amount");
			// Overwritten by each menu URL; later OrderDishUpdatedEvents send counts to this
			// function.
			callBackMethodName = callbackName(uri.get("callBackMethod"));
			String[] amountArray = amount.split(",");

			JSONArray jsonArray = new JSONArray();

			for (String menu : menuIdArray) {

				jsonArray.put(menu);
			}

			List<DishInfo> dishInfos = dishManager.getDishList(jsonArray);

			afterAdd(dishInfos, amountArray);

		} catch (Exception e) {
			e.printStackTrace();
			ExceptionUtils.handleException(e);

		}
	}

	/**
	 * Amounts are matched to dishes by index, so this assumes the dish list comes back in the same
	 * order and length as the ids sent. A dish past the end of amounts is not added, and a
	 * non-numeric amount is logged and not added.
	 */
	@UiThread
	void afterAdd(List<DishInfo> dishInfos, String[] amounts) {
		for (int i = 0; i < dishInfos.size(); i++) {
			DishInfo tempDishInfo = dishInfos.get(i);
			if (i >= amounts.length) {
				break;
			}

			if (tempDishInfo.limitRule != null) {
				// Checked as if one more were added: with limitNum 2 and 2 already ordered, 2 + 1
				// > 2 shows the tip and skips the dish, whatever amount was asked.
				if (placeOrderManager.getDishCount(tempDishInfo.dishId) + 1 > tempDishInfo.limitRule.limitNum) {
					String limitTip = DishInfo.getTip(tempDishInfo);

					final MyDialog2 dialog2 = new MyDialog2(getActivity(),
							limitTip, "确定");
					// Confirm closes the dialog; cancel does nothing.
					dialog2.setClicklistener(new MyDialog2.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							dialog2.dismiss();
						}

						@Override
						public void doCancel() {

						}
					});
					dialog2.show();
					continue;
				}
			}

			try {
				placeOrderManager.addDish(tempDishInfo.dishId,
						Integer.parseInt(amounts[i]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Type "all" shares to friends, and any other or missing type shares to Moments. Exceptions
	 * are printed and true is returned regardless, so the URL is always consumed.
	 */
	private boolean performshareWeixin(HashMap<String, String> uri) {

		try {
			String shareT = "";
			if (uri.containsKey("type")) {
				shareT = uri.get("type");
			}

			if (TextUtils.equals(shareT, "all")) {// 分享到微信好友
				shareWeixinFriends(uri);
			} else {// 分享到微信朋友圈
				shareWeiXinMoments(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * A missing shopId leaves 0 and a missing shopName an empty string; the detail screen opens
	 * either way.
	 */
	private void shopDetail(HashMap<String, String> uri) {
		long shopId = 0;
		String shopName = "";
		if (uri.containsKey("shopId")) {
			shopId = StringUtils.toLong(uri.get("shopId"));
		}
		if (uri.containsKey("shopName")) {
			shopName = uri.get("shopName");
		}

		RestaurantDetailFragment_.builder().shopId(shopId).name(shopName)
				.build().showAsActivity();
	}

	private void doPayResult(String url) {
		// Splits the query on "&" and reads result from the part starting with "result=", e.g.
		// "...out_trade_no=9&result=success" gives "success".
		String[] resualt = url.split("&");

		String out_trade_no = null;
		String result = null;
		for (String temp : resualt) {
			if (temp.contains("out_trade_no=")) {
				out_trade_no = temp.replace(
						"http://api.shop.example/pay/wap/callback?"
								+ "out_trade_no=", "");
			} else if (temp.startsWith("result=")) {
				result = temp.replace("result=", "");
			}
		}

		if (TextUtils.equals(result, "success")) {
			finish();
		}
	}

	/**
	 * A missing title or content falls back to the app name, a missing image to the launcher icon,
	 * and a missing url to a fixed default; the weibo text is the weibo value joined directly to
	 * url.
	 */
	private void shareWeixinFriends(HashMap<String, String> uri) {
		if (mShareHelper == null) {
			mShareHelper = new ShareHelper(getActivity(), true);
		}

		// Set on each share so results reach the shared listener l.
		mShareHelper.setShareListener(l);

		String targetUrl = "http://h5.shop.example";
		String content;

		String title, text;

		if (uri.containsKey("title")) {
			title = uri.get("title");
		} else {
			title = Res.getString(R.string.app_name);
		}
		if (uri.containsKey("content")) {
			content = uri.get("content");
		} else {
			content = Res.getString(R.string.app_name);
		}
		if (uri.containsKey("weibo")) {
			text = uri.get("weibo") + uri.get("url");
		} else {
			text = "";
		}

		UMImage image;
		if (uri.containsKey("image")) {
			image = new UMImage(App.get(), uri.get("image"));
		} else {
			image = new UMImage(App.get(), R.drawable.ic_launcher);
		}
		if (uri.containsKey("url")) {
			targetUrl = uri.get("url");
		}


		mShareHelper.share(title, content, text, content, targetUrl,
				image, true);
	}

	/**
	 * Unlike the friend share, empty values fall back as well as missing ones, and url is passed
	 * as given with no default; success only shows a toast and is not reported to the server.
	 */
	private void shareWeiXinMoments(HashMap<String, String> uri) {
		if (mShareHelper == null) {
			mShareHelper = new ShareHelper(getActivity(), true);
		}

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(uri.get("title"));
		circleMedia.setShareContent(uri.get("content"));

		circleMedia.setShareImage(new UMImage(getActivity(),
				R.drawable.ic_launcher));// 分享本地图片

		String title, text;

		if (TextUtils.isEmpty(uri.get("title"))) {
			title = Res.getString(R.string.app_name);
		} else {
			title = uri.get("title");
		}
		if (TextUtils.isEmpty(uri.get("content"))) {
			text = Res.getString(R.string.app_name);
		} else {
			text = uri.get("content");
		}
		UMImage image;
		if (TextUtils.isEmpty(uri.get("image"))) {
			image = new UMImage(App.get(), R.drawable.ic_launcher);
		} else {
			image = new UMImage(App.get(), uri.get("image"));
		}

		mShareHelper.shareToWX(title, text, uri.get("url"), image,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							ToastUtils.showSuccessToast("分享成功");
						}
					}
				});

	}

	private void visitCallback(String url) {
		loadUrl(url);
	}

	/**
	 * Accepts only an identifier path such as "app.onCart" or "$cb_1" and returns null for
	 * anything else, e.g. "alert(1)" or "a..b", so only a plain function name reaches invokeJs.
	 */
	private static String callbackName(String name) {
		if (name != null
				&& name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			return name;
		}
		return null;
	}

	/**
	 * Results are dropped until a share has created mShareHelper.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		if (mShareHelper != null) {
			mShareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The same forwarding for results that arrive through the event bus instead of this fragment.
	 */
	public void onEventMainThread(OnActivityResultEvent event) {
		activityResult(event.getRequestCode(), event.getResultCode(),
				event.getData());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onEventMainThread(UserProfileUpdatedEvent event) {

		// Rebuilt so later requests carry the updated user info id. The login callback name is
		// never reset, so each later profile update calls it again.
		String userAgent = String.format("yexiao/%s userInfoId/%d uuid/%s", App.get()
				.getVersionName(), mUserManager.getUserInfoId(), UDID.get());
		setUserAgentSuffix(userAgent);

		if (loginCallBackMechodName != null) {
			invokeJs(loginCallBackMechodName, true);
		}
	}

	public void onEventMainThread(ToIndexEvent event) {
		finish();
	}

	/**
	 * JavaScript entry point; operate is passed on as the amount, and true is returned before the
	 * background fetch finishes.
	 */
	@JavascriptInterface
	public boolean operateMenuOrder(int menuId, int operate) {
		addDish(menuId, operate);
		return true;
	}

	@JavascriptInterface
	public int clientCartCount() {
		// Also returned synchronously to JavaScript, as well as used for the cart_count and
		// order-update replies.
		return placeOrderManager.getTotalCount();
	}

	@Background
	void addDish(int menuId, int amount) {
		try {
			// The amount is wrapped in a one-element array, so afterAdd applies it only to the
			// first dish returned; an IOException is just printed.
			List<DishInfo> list = dishManager.getDish(menuId);
			afterAdd(list, new String[] { String.valueOf(amount) });

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	public void onEventMainThread(OrderDishUpdatedEvent event) {

		// A clear event sends 0 to the clear callback and then the current total to the cart
		// callback, so the page gets both.
		if (event instanceof OrderDishClearedEvent) {
			invokeJs(clearCallBackMethodName, 0);
		}

		invokeJs(callBackMethodName, clientCartCount());

	}

	@Background
	void shareCallback(String type) {
		try {
			// Runs in the background after a successful share; a network failure is only logged.
			new Request().path("/share/callback").param("plat", type).post();
		} catch (IOException e) {
			Logger.e(TAG, e);
		}
	}
}
