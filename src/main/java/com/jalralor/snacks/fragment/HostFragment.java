/*
 * Builds the profile side menu: a ListView with a profile header, a footer and one row per title
 * from the host_array resource. Each tap is routed by comparing the row's title string. On
 * creation, a background call loads the app config and marks rows as new through the UI thread.
 * Tapping a row clears its mark, and once none remain, a NewMessageEvent is posted. Rows open the
 * order, coupon, favourite, message, notice, help and profile screens, start a conversation
 * dialog, dial customer service, share the app with a server callback on success, or run a manual
 * update check.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalralor.skel.app.BaseFragment;
import com.jalralor.skel.app.App;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.CollectActivty_;
import com.jalralor.snacks.activity.CouponActivity_;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.activity.MessagesActivity_;
import com.jalralor.snacks.activity.NoticeActivity_;
import com.jalralor.snacks.activity.OrderListActivity_;
import com.jalralor.snacks.activity.UserProfileActivity_;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.adapter.HostAdapter;
import com.jalralor.snacks.entity.GeneralInfo;
import com.jalralor.snacks.entity.ShareInfo;
import com.jalralor.snacks.event.NewMessageEvent;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ShareUtils;
import com.jalralor.snacks.view.ProfileFooterView;
import com.jalralor.snacks.view.ProfileFooterView_;
import com.jalralor.snacks.view.ProfileHeaderView;
import com.jalralor.snacks.view.ProfileHeaderView_;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressWarnings("deprecation")
@EFragment(R.layout.fragment_host)
public class HostFragment extends BaseFragment {

	@Bean
	UserManager mUserManager;

	/**
	 * These titles are read during class initialisation, so the array needs at least ten entries.
	 * Rows are matched by these exact strings, so the adapter's items must equal them.
	 */
	private static final String[] mTitles = Res.getStringArray(R.array.host_array);
	public static final String POSITION_ORDERS = mTitles[0];
	public static final String POSITION_COUPONS = mTitles[1];
	public static final String POSITION_FAVORITE = mTitles[2];
	public static final String POSITION_MESSAGE = mTitles[3];
	public static final String POSITION_ALERT = mTitles[4];
	public static final String POSITION_SUGGEST = mTitles[5];
	public static final String POSITION_SHARE = mTitles[6];
	public static final String POSITION_HELP = mTitles[7];
	public static final String POSITION_CUSTOM = mTitles[8];
	public static final String POSITION_VERSION = mTitles[9];

	private HostAdapter mSideMenuAdapter;

	@ViewById(R.id.host_ListView)
	ListView mHostListView;

	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;
	
	@Bean
	GeneralInfoManager mGeneralInfoManager;
	/**
	 * Holds the app config from the background fetch; it is null until the fetch returns or if it
	 * fails, which is why the click handlers check it before resetting counters.
	 */
	GeneralInfo generalInfo;
	
	@Pref
	LocalInfoPref_ mPref;
	
	/**
	 * Created on the first share and reused afterwards, so activityResult forwards results to that
	 * same instance.
	 */
	ShareUtils mShareUitls;

	@AfterViews
	void init() {

		// The refresh listener does nothing; the layout is only switched on and off by hand as a
		// busy indicator during the version check.
		ActionBarPullToRefresh.from(getActivity())
				.theseChildrenArePullable(0).listener(new OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
					}
				}).setup(mPullToRefreshLayout);

		ProfileHeaderView headerView = ProfileHeaderView_.build(
				App.get(), null);
		ProfileFooterView footerView = ProfileFooterView_.build(App.get(), null);
		headerView.setOnNameClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUserManager.isLoggedIn())
					UserProfileActivity_.intent(HostFragment.this).start();
				else
					LoginActivity_.intent(HostFragment.this).start();
			}
		});

		mHostListView.addHeaderView(headerView);
		mHostListView.addFooterView(footerView);
		
		mSideMenuAdapter = new HostAdapter();
		mHostListView.setAdapter(mSideMenuAdapter);
		mHostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the profile header
				if (position == 0)
					return;

				// Adapter indices are one less than list positions because the header takes
				// position 0.
				removeNewMessageByPositoin(position - 1);
				
				String key = (String) mSideMenuAdapter.getItem(position - 1);
				
				if( TextUtils.equals(POSITION_ORDERS, key) ){
					
					 if(generalInfo != null){
						 generalInfo.orderRemind = 0;
					 }
					 startActivity(new Intent(getActivity(), OrderListActivity_.class));
					 
				}else if( TextUtils.equals(POSITION_COUPONS, key) ){

					 if(generalInfo != null){
						 generalInfo.couponRemind = 0;
					 }
					 startActivity(new Intent(getActivity(),CouponActivity_.class));
					 
				}else if( TextUtils.equals(POSITION_FAVORITE, key) ){

					 startActivity(new Intent(getActivity(),CollectActivty_.class));
					 
				}else if( TextUtils.equals(POSITION_MESSAGE, key) ){

					 if(generalInfo != null){
						 generalInfo.noticeRemind = 0;
					 }
					 mPref.installMessage().put(0);
					 startActivity(new Intent(getActivity(),MessagesActivity_.class));
					 
				}else if( TextUtils.equals(POSITION_ALERT, key) ){

					 startActivity(new Intent(getActivity(),NoticeActivity_.class));
					 
				}else if( TextUtils.equals(POSITION_SUGGEST, key) ){

					 // suggestRemind lives on the manager rather than on the config, so it is
					 // cleared there.
					 mGeneralInfoManager.suggestRemind = 0;
					 ConverstionFragment_.builder().build().showAsActivity(getActivity());
					 
				}else if( TextUtils.equals(POSITION_SHARE, key) ){
					 
					 share();
					 
				}else if( TextUtils.equals(POSITION_HELP, key) ){

					 Intent mIntent = new Intent(getActivity(),WebActivity_.class);
					 mIntent.putExtra("key_url", mGeneralInfoManager.getHelpCenterUrl());
					 mIntent.putExtra("key_title", POSITION_HELP);
					 startActivity(mIntent);
					 
				}else if( TextUtils.equals(POSITION_CUSTOM, key) ){
					 
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + mGeneralInfoManager.getServicePhone()));
					startActivity(intent);
					 
				}else if( TextUtils.equals(Res.getString(R.string.version)+App.get().getVersionName(), key) ){
					
					mPullToRefreshLayout.setRefreshing(true);

					// Temporarily allows checks over any network and turns off the automatic
					// dialog, so the listener below decides what to show.
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.update(getActivity());

					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							mPullToRefreshLayout.setRefreshing(false);
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(getActivity(),updateInfo);
								break;
							case 1: // has no update
								ToastUtils.showSuccessToast(R.string.setting_toast_no_update);
								break;
							case 2: // none wifi
								ToastUtils.showFailureToast(R.string.setting_toast_please_connect_wifi);
								break;
							case 3: // time out
								ToastUtils.showFailureToast(R.string.setting_toast_network_timeout);
								break;
							}
							// Restores the Wi-Fi-only and auto-popup settings and removes this
							// listener, so later automatic checks go back to those settings and no
							// longer reach this fragment.
							UmengUpdateAgent.setUpdateOnlyWifi(true);
							UmengUpdateAgent.setUpdateAutoPopup(true);
							UmengUpdateAgent.setUpdateListener(null);
						}
					});
				}
			}
		});

		getGeneralInfo();
	}
	
	@Background
	void getGeneralInfo(){
		
		try {
			// Runs on a background thread; the calls below switch to the UI thread through
			// setSideMenuNewMessageOn.
			generalInfo = mGeneralInfoManager.getAppConfig();
			if(generalInfo.orderRemind > 0){
				// Tags 0, 1, 3 and 5 are the mTitles indices of orders, coupons, message and
				// suggest.
				setSideMenuNewMessageOn(0);
			}
			// The stored ids are dash-separated, so "3-7" gives two ids, and a noticeRemind of 2
			// or more marks the message row.
			String[] messageIds = mPref.newMessageId().get().split("-");
			if(generalInfo.noticeRemind >= messageIds.length){
				setSideMenuNewMessageOn(3);
			}
			if(generalInfo.couponRemind > 0){
				setSideMenuNewMessageOn(1);
			}
			if(mGeneralInfoManager.suggestRemind > 0){
				setSideMenuNewMessageOn(5);
			}
		} catch (IOException e) {
			// An IOException only prints its trace; generalInfo keeps its previous value and no
			// row is marked.
			e.printStackTrace();
		}
	}

	@UiThread
	public void setSideMenuNewMessageOn(int viewTag) {
		mSideMenuAdapter.addNewMessage(viewTag);
	}

	/**
	 * 隐藏NewMessage
	 * 
	 * @param position
	 */
	public void removeNewMessageByPositoin(int position) {
		mSideMenuAdapter.removeNewMessage(position);
		// The event carries the current generalInfo, which may still be null, so listeners can
		// update their state once every row is cleared.
		if(!mSideMenuAdapter.hasNewMessage()){
			EventBusUtils.post(new NewMessageEvent(generalInfo));
		}
	}
	
	public void share() {
		
		// The listener is attached only when the helper is first built, so every later share uses
		// it too.
		if (mShareUitls == null) {
			
			mShareUitls = new ShareUtils(getActivity());
			mShareUitls.setSharelistenser(new SocializeListeners.SnsPostListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onComplete(SHARE_MEDIA platform, int st,
						SocializeEntity sEntity) {
					
					// Status 200 counts as success; only SINA and WEIXIN_CIRCLE successes are
					// reported to the server, while other platforms just get the toast.
					if (st == 200) {
						ToastUtils.showSuccessToast("分享成功");
						if(platform ==SHARE_MEDIA.SINA){
							shareCallback("sina");
						}else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
							shareCallback("wxtimeline");
						}
					} else
						ToastUtils.showFailureToast("分享失败");
				}
			});
		}
		ShareInfo info = mGeneralInfoManager.getShareInfo();
		mShareUitls.share(info.shareTitle,info.shareWeixin, info.shareWeibo,info.shareSms, info.shareUrl, R.drawable.ic_launcher, true);
	}

	@Background
	void shareCallback(String plat) {
		try {
			Server.shareCall(plat);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes activity results on to the share helper; before the first share the helper is null
	 * and nothing happens.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		if (mShareUitls != null)
			mShareUitls.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here and the page end in onPause are paired, so the analytics page time
		// covers only the period the fragment is resumed.
		MobclickAgent.onPageStart("我的");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的");
	}
}
