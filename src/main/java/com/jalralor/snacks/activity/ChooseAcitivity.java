/*
 * Lets the user pick a city from the server's list and saves the choice in preferences. Once views
 * are bound, init sets up pull-to-refresh, error-view retry and item clicks, then starts a load.
 * getData fetches in the background and hands the list or the failure to afterSuccess or afterFail
 * on the UI thread. Picking a city stores its id, name and opening flag, posts a CityChangeEvent,
 * opens HomeActivity_ and finishes this screen.
 */
package com.jalralor.snacks.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.ChooseCityAdapter;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.event.CityChangeEvent;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_choose_city)
public class ChooseAcitivity extends PinBaseActivity {

	@Pref
	LocalInfoPref_ mPre;

	@ViewById(R.id.ChooseCommunityListView)
	PinListView mListView;

	@ViewById(R.id.chooseProgressBar)
	ProgressBar mProgressBar;

	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;

	ChooseCityAdapter mAdapter;

	@AfterViews
	void init() {
		ActionBarPullToRefresh.from(mContext)
				.allChildrenArePullable()
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						if (mAdapter != null) {
							// The adapter is null until the first successful load, hence the check
							// before clearing.
							mAdapter.clear();
						}
						getData();
					}
				}).setup(mPullToRefreshLayout);
		// A stored cityId of 0 is treated as no city chosen yet, so the up/home button is turned
		// off.
		if (mPre.cityId().get() == 0) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
		}
		setTitle("选择城市");
		mProgressBar.setVisibility(View.VISIBLE);
		getData();
		mListView.setOnErrorViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after afterSuccess has set mAdapter, so the lookup here has an
				// adapter to read.
				CityInfo cityInfo = mAdapter.getItem(position);
				mPre.cityId().put(cityInfo.cityId);
				mPre.cityName().put(cityInfo.cityName);
				mPre.isOpening().put(cityInfo.isOpening);

				// post an event for city change
				EventBusUtils.post(new CityChangeEvent());

				Intent intent = new Intent(mContext, HomeActivity_.class);
				startActivity(intent);
				ChooseAcitivity.this.finish();
			}
		});
	}

	@Background
	void getData() {
		try {
			List<CityInfo> cityInfos = Server.cityList();
			// Only IOException is caught; either result is passed on to a @UiThread method, which
			// touches the views on the UI thread.
			afterSuccess(cityInfos);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
			afterFail();
		}
	}

	@UiThread
	void afterSuccess(List<CityInfo> cityInfos) {
		mProgressBar.setVisibility(View.GONE);
		// A fresh adapter on each success replaces the whole list instead of appending, so a
		// refresh never duplicates cities.
		mAdapter = new ChooseCityAdapter(cityInfos);
		mListView.setAdapter(mAdapter);

		mPullToRefreshLayout.setRefreshing(false);
	}

	@UiThread
	void afterFail() {
		mProgressBar.setVisibility(View.GONE);
		mPullToRefreshLayout.setRefreshing(false);
		mListView.showErrorView();
	}
}
