/*
 * Shows the restaurant categories in two grids, with an ad pager above them. init shows the
 * progress bar and calls getList, which fetches "/categories" on a background thread and hands the
 * list to updateList on the UI thread. updateList puts the first two categories in the top grid
 * and the rest in the bottom grid, then starts getAdList, whose result reaches updateAdList. A
 * failed request goes through handleException, which hides the progress indicators. A city change
 * clears the ad adapter and repeats the whole chain.
 */
package com.jalralor.snacks.fragment;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.controls.MultiStateListListener;
import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.BaseFragment;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.AdAdapter;
import com.jalralor.snacks.entity.AdInfo;
import com.jalralor.snacks.entity.CategoryInfo;
import com.jalralor.snacks.event.CityChangeEvent;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.item.RestaurantCategoryItemView_;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 出去吃 - 美食类别列表Fragment
 * 
 */
@EFragment(R.layout.frag_restaurant_category)
public class RestaurantCategoryFragment extends BaseFragment
		implements MultiStateListListener {
	/**
	 * The views below are injected by AndroidAnnotations and can be used once init has run.
	 */
	@ViewById(R.id.indicator)
	CirclePageIndicator mCirclePageIndicator;

	@ViewById(R.id.viewPager)
	ViewPager mViewPager;

	@ViewById(R.id.outProgressBar)
	ProgressBar mOutProgressBar;

	@ViewById(R.id.adView)
	View mAdView;

	@ViewById(R.id.outScrollView)
	ScrollView mOutScrollView;

	@ViewById(R.id.top_grid)
	GridView mTopGridView;

	@ViewById(R.id.bottom_grid)
	GridView mBottomGridView;

	/**
	 * Created by the first non-empty ad response and kept until a city change sets it back to
	 * null.
	 */
	private AdAdapter mAdAdapter;

	@AfterViews
	void init() {
		setTitle("夜宵餐馆");
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.actionbar_main_bg_color)));
		getActionBar().setDisplayHomeAsUpEnabled(false);
		mOutProgressBar.setVisibility(View.VISIBLE);
		getList(0);
	}

	/**
	 * Both grids hold CategoryInfo items, so one handler opens the shop list for a category from
	 * either grid.
	 */
	@ItemClick({ R.id.top_grid, R.id.bottom_grid })
	void onGridItemClicked(CategoryInfo info) {
		RestaurantListFragment_.builder().categoryId(info.cateId)
				.categoryName(info.cateName).build().showAsActivity();
	}

	/**
	 * Runs off the UI thread because the request blocks, and passes the list to updateList, which
	 * runs on the UI thread. The start argument is not used in the request.
	 */
	@Background
	@Override
	public void getList(int start) {
		try {
			List<CategoryInfo> data = new Request().path("/categories")
					.parseAsNamedList(CategoryInfo.class);
			updateList(data);
		} catch (IOException e) {
			handleException(e);
		}
	}

	@UiThread
	@Override
	public void updateList(List data) {
		// Both indicators are cleared: the progress bar covers the first load and the loading
		// dialog covers reloads after a city change.
		mOutProgressBar.setVisibility(View.GONE);
		dismissLoadingDialog();
		// Moves up to two categories out of data, so data keeps only the rest. For example, 5
		// categories give 2 top and 3 bottom, 1 gives 1 top and an empty bottom grid, and 0 gives
		// two empty grids.
		List<CategoryInfo> tops = new ArrayList<CategoryInfo>();
		// top
		while (data.size() > 0 && tops.size() < 2) {
			CategoryInfo info = (CategoryInfo) data.remove(0);
			tops.add(info);
		}
		ViewBinderAdapter<CategoryInfo> topAdapter = new ViewBinderAdapter<CategoryInfo>(
				RestaurantCategoryItemView_.class);
		topAdapter.addAll(tops);
		mTopGridView.setAdapter(topAdapter);
		// bottom
		ViewBinderAdapter<CategoryInfo> adapter = new ViewBinderAdapter<CategoryInfo>(
				RestaurantCategoryItemView_.class);
		adapter.addAll(data);
		mBottomGridView.setAdapter(adapter);
		// Ads are requested only after the categories arrive, so a failed category request also
		// means no ad request.
		getAdList();
	}

	/**
	 * 获取广告列表
	 */
	@Background
	void getAdList() {
		try {
			List<AdInfo> ads = new Request().path("/ad_list")
					.param("locate", 2).parseAsNamedList(AdInfo.class);
			updateAdList(ads);
		} catch (IOException e) {
			handleException(e);
		}
	}

	@UiThread
	public void updateAdList(List<AdInfo> ads) {
		// A null or empty ad list hides the whole ad area.
		if (ads == null || ads.size() == 0) {
			mAdView.setVisibility(View.GONE);
			return;
		}
		// With an adapter already set, a new ad list is ignored; a city change nulls the adapter
		// so the next list builds a fresh pager.
		if (mAdAdapter == null) {
			mAdAdapter = new AdAdapter(getActivity(), ads);
			mViewPager.setAdapter(mAdAdapter);
			mCirclePageIndicator.setViewPager(mViewPager);
		}
	}

	/**
	 * Runs on the UI thread because it changes views, while callers run in the background.
	 */
	@UiThread
	@Override
	public void handleException(IOException e) {
		ExceptionUtils.handleException(e);
		dismissLoadingDialog();
		mOutProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics starts here and ends in onPause, so the two calls pair up on
		// every resume and pause.
		MobclickAgent.onPageStart("出去吃开始");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("出去吃停止");
	}

	/**
	 * 用户切换城市后，重新加载列表和广告
	 */
	public void onEventMainThread(CityChangeEvent data) {
		// Nulls the adapter so that updateAdList rebuilds the pager with the new city's ads.
		mAdAdapter = null;
		showLoadingDialog();
		// Scrolls back to the top so the reloaded list is seen from its start.
		mOutScrollView.smoothScrollTo(0, 0);
		getList(0);
	}
}
