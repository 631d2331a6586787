/*
 * A single-page city list. Picking a city stores it, fetches the app config and restarts the app
 * on the home screen. The pick first clears stale order, menu and general data. getAppConfig then
 * runs in the background and hands its result to jumpPage.
 */
package com.jalralor.snacks.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.ArrayAdapter;

import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.BaseActivity;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.GeneralInfo;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.view.item.CityItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class ChooseCityFragment extends BaseCardListFragment<CityInfo> {

    @Bean
    GeneralInfoManager generalInfoManager;
    @Bean
    CityManager mCityManager;
    @Bean
    PlaceOrderManager placeOrderManager;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @AfterViews
    void init() {
        setTitle("选择城市");
        // The list is one page, so load-more is off and onLoadData is called only for offset 0; it
        // ignores start.
        setIsOnePage(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_main_bg_color)));
        mListView.setBackground(null);
    }

    @Override
    protected Collection<CityInfo> onLoadData(int start) throws IOException {

        return mCityManager.getCityList();
    }

    @Override
    protected ArrayAdapter<CityInfo> onCreateAdapter() {
        return new ViewBinderAdapter<>(CityItemView_.class);
    }

    @Override
    protected void onItemClicked(CityInfo clickedItem) {
        // Order and menu data are cleared whenever some city was set before, even if the same city
        // is picked again. General info is dropped only when the city id differs.
        if (mCityManager.isCurrentCitySet()) {
            placeOrderManager.clear();
            generalInfoManager.clearMenuList();
        }
        if (mCityManager.getCurrentCityId() != clickedItem.cityId) {
            generalInfoManager.clearGeneralInfo();
        }
        // The city is saved before getAppConfig runs, so jumpPage already reads the updated city
        // from the manager.
        mCityManager.saveCurrentCityInfo(clickedItem);
        getAppConfig(clickedItem);
    }
    @Background
    public void getAppConfig(CityInfo cityInfo) {
        try {
            showLoadingDialog();
            GeneralInfo info = generalInfoManager.getAppConfig();
            jumpPage(cityInfo, info);
        } catch (IOException e) {
            // On an IOException only the stack trace is printed and no navigation happens, so the
            // user stays on the list.
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }

    }

    void jumpPage(CityInfo clickedItem, GeneralInfo info) {
        // All other activities are finished first, then the home screen starts in a new task; type
        // 3 is passed when the city does not support delivery.
        BaseActivity.ActivityStackControlUtil.finishAllActivityWithout(getActivity());
        if (mCityManager.isCurrentCitySupportsDelivery()) {
            HomeActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
        } else {
            HomeActivity_.intent(this).type(3)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
        }
        finish();
    }
}
