/*
 * Shows shop categories split across two grids, with an ad pager above them. init sets up the tap
 * handlers and pull-to-refresh, shows the progress bar and starts getList. getList fetches
 * categories on a background thread and hands them to updateList on the UI thread. updateList puts
 * the first two categories in the top grid and the rest in the bottom grid, then chains getAdList
 * and updateAdList. Adapters are built only while their fields are null, so refresh and city
 * change clear them first. Network errors go to handleException, which stops both loading
 * indicators.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.jalralor.skel.app.BaseFragment;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.ShopsActivity_;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.adapter.CloseAdapter;
import com.jalralor.snacks.adapter.IItemInnerClickListenser;
import com.jalralor.snacks.adapter.ShopCateAdapter;
import com.jalralor.snacks.controls.MultiStateListListener;
import com.jalralor.snacks.entity.AdInfo;
import com.jalralor.snacks.entity.CategorieInfo;
import com.jalralor.snacks.event.CityChangeEvent;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Bound to the fragment_out layout. The getList, updateList and handleException methods implement
 * MultiStateListListener.
 */
@EFragment(R.layout.fragment_out)
public class OutFragment extends BaseFragment implements MultiStateListListener{
    @ViewById(R.id.outBottomGridView)
    GridView mBottomGridView;
    @ViewById(R.id.outTopGridView)
    GridView mTopGridView;
    @ViewById(R.id.viewPager)
    ViewPager mViewPager;
    @ViewById(R.id.adView)
    View mAdView;
    @ViewById(R.id.outProgressBar)
    ProgressBar mOutProgressBar;
    @ViewById(R.id.indicator)
    CirclePageIndicator mCirclePageIndicator;
    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;
    @ViewById(R.id.outScrollView)
    ScrollView mOutScrollView;

    /**
     * A null adapter field means the next updateList builds a fresh adapter; a non-null one makes
     * that grid ignore new data.
     */
    ShopCateAdapter mTopAdapter;
    ShopCateAdapter mBottomAdapter;
    CloseAdapter closeAdapter;

    @AfterViews
    void init() {
        mTopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped CategorieInfo's id and name are passed to the shop list as extras.
                CategorieInfo categorieInfo = (CategorieInfo) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ShopsActivity_.class);
                intent.putExtra("extra_cid", categorieInfo.cateId);
                intent.putExtra("extra_name", categorieInfo.cateName);
                startActivity(intent);
            }
        });
        mBottomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategorieInfo categorieInfo = (CategorieInfo) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ShopsActivity_.class);
                intent.putExtra("extra_cid", categorieInfo.cateId);
                intent.putExtra("extra_name", categorieInfo.cateName);
                startActivity(intent);
            }
        });

        // A refresh clears only the two category adapters, so the category grids are rebuilt.
        // closeAdapter is kept, so the ad pager stays as it is.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        mTopAdapter = null;
                        mBottomAdapter = null;
                        getList(0);
                    }
                })
                .setup(mPullToRefreshLayout);

        // Stays visible until updateList or handleException hides it.
        mOutProgressBar.setVisibility(View.VISIBLE);

        getList(0);
    }

    @Background
    public void getList(int page){
        try {
            List list = Server.categories();
            updateList(list);
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    public void updateList(List list){
        mOutProgressBar.setVisibility(View.GONE);
        mPullToRefreshLayout.setRefreshing(false);
        // Removes items from the fetched list itself. For example, with 5 categories, items 0 and
        // 1 go to the top grid and 3 remain for the bottom grid. With 1 category, the top grid
        // gets it and the list is left empty.
        List<CategorieInfo> cateTops = new ArrayList<>();
        while(list.size() > 0 && cateTops.size() < 2){
            cateTops.add((CategorieInfo) list.remove(0));
        }

        if (mTopAdapter == null){
            mTopAdapter = new ShopCateAdapter(cateTops);
            mTopGridView.setAdapter(mTopAdapter);
        }

        // No bottom adapter is built when nothing is left after the top two. In that case the
        // bottom grid keeps whatever adapter it already had.
        if (mBottomAdapter == null && list.size() > 0){
            mBottomAdapter = new ShopCateAdapter(list);
            mBottomGridView.setAdapter(mBottomAdapter);
        }

        // Ads are requested again after every category load, once the categories are in place.
        getAdList();
    }

    @Background
    void getAdList(){
        try {
            List list = Server.adList(2);
            updateAdList(list);
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    public void updateAdList(final List list){
        // 隐藏 广告位
        if (list == null || list.size() == 0){
            mAdView.setVisibility(View.GONE);
            return;
        }

        mAdView.setVisibility(View.VISIBLE);

        // The pager and indicator are set up only once. Later ad lists are ignored until a city
        // change sets closeAdapter back to null.
        if (closeAdapter == null){
            closeAdapter = new CloseAdapter(getActivity(), list);
            closeAdapter.setOnInnerClickListenser(new IItemInnerClickListenser() {

                @Override
                public void onClick(int position, int id) {
                    // Reads from the list captured when this adapter was built, so positions line
                    // up with the pages shown.
                    AdInfo adInfo = (AdInfo) list.get(position);

                    Intent intent = new Intent(getActivity(), WebActivity_.class);
                    intent.putExtra("key_url", adInfo.linkUrl);

                    startActivity(intent);
                }
            });
            mViewPager.setAdapter(closeAdapter);

            mCirclePageIndicator.setViewPager(mViewPager);
        }
    }

    @Override
    @UiThread
    public void handleException(IOException e) {
        // Both the pull-to-refresh spinner and the progress bar are stopped, so the screen does
        // not stay in a loading state after a failure.
        ExceptionUtils.handleException(e);
        mPullToRefreshLayout.setRefreshing(false);
        mOutProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the start of this page to the analytics SDK. onPause reports the matching end.
        MobclickAgent.onPageStart("出去吃开始");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("出去吃停止");
    }

    /**
     * Unlike pull-to-refresh, this also clears the ad adapter, so ads are reloaded as well. The
     * refresh spinner shows while the list scrolls back to the top.
     */
    public void onEventMainThread(CityChangeEvent event){
        mTopAdapter = null;
        mBottomAdapter = null;
        closeAdapter = null;
        mPullToRefreshLayout.setRefreshing(true);
        mOutScrollView.smoothScrollTo(0, 0);
        getList(0);
    }
}
