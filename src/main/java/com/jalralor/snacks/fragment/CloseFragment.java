/*
 * Shows a dialog for when ordering is unavailable. It holds a paged ad carousel with a circle
 * indicator, the closed-notice lines from GeneralInfoManager, and a button that only dismisses the
 * dialog. The ads are fetched on a background thread by getList and handed to updateList on the UI
 * thread, which builds the adapter and binds the indicator. Tapping an ad opens its link in
 * WebActivity_.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalralor.skel.app.BaseDialogFragment;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.adapter.CloseAdapter;
import com.jalralor.snacks.adapter.IItemInnerClickListenser;
import com.jalralor.snacks.entity.AdInfo;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_close)
public class CloseFragment extends BaseDialogFragment {

	@ViewById
	CirclePageIndicator indicator;
	@ViewById
	ViewPager viewPager;
	@ViewById
	TextView closeMessage;
	@ViewById(R.id.orderButton)
	TextView orderButton ;

	@Bean
	GeneralInfoManager generalInfoManager;

	@AfterViews
	void init() {
		
		// Starts the ad fetch first; because of the @Background annotation the call returns at
		// once, and the rest of init runs while the request is in flight.
		getList();
		
		// Outside service hours the button only lets the user look around.
		if(!generalInfoManager.getIsService()){
			orderButton.setText("进去看看");
		}

		// Joins the closed-info lines with newlines and no trailing break, so {"a","b"} shows as
		// a, a line break, then b; a null array leaves the message empty.
		StringBuffer buffer = new StringBuffer();
		
		if(generalInfoManager.getClosedInfo() != null){
			for (int i = 0; i < generalInfoManager.getClosedInfo().length; i++) {
				if (i == 0)
					buffer.append(generalInfoManager.getClosedInfo()[i]);
				else
					buffer.append("\n" + generalInfoManager.getClosedInfo()[i]);
			}
		}
		
		closeMessage.setText(buffer);
	}

	@Background
	void getList() {
		try {
			List<AdInfo> adInfos = Server.adList(1);
			updateList(adInfos);
		} catch (IOException e) {
			handleException(e);
		}
	}

	@UiThread
	void updateList(final List<AdInfo> adInfos) {

		// adInfos is final so the click callback can index it with the page position it reports.
		CloseAdapter adapter = new CloseAdapter(getActivity(), adInfos);
		adapter.setOnInnerClickListenser(new IItemInnerClickListenser() {

			@Override
			public void onClick(int position, int id) {
				AdInfo adInfo = adInfos.get(position);
				Intent in = new Intent(getActivity(), WebActivity_.class);
				in.putExtra("key_url", adInfo.linkUrl);
				startActivity(in);
			}
		});
		viewPager.setAdapter(adapter);
		// The indicator is bound only after the adapter is set, because it reads the pager's
		// adapter for the page count.
		indicator.setViewPager(viewPager);

	}

	public void handleException(IOException e) {
		ExceptionUtils.handleException(e);
	}

	@Click(R.id.orderButton)
	void order(){
		dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("未营业页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("未营业页");
	}
}
