package com.jalralor.snacks.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.ChooseCityFragment_;
import com.jalralor.snacks.fragment.GuideFragment_;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * First-run guide: swipes through the guide pages, and the button on the last page marks the
 * guide as shown and routes on the way the splash does once the guide has been seen.
 */
@EActivity(R.layout.act_guide)
public class GuideActivity extends PinBaseActivity {

    /**
     * One page per guide image of GuideFragment (pages 0 to 2).
     */
    private static final int PAGE_COUNT = 3;

    @Pref
    LocalInfoPref_ mPref;
    @Bean
    CityManager mCityManager;
    @ViewById
    ViewPager viewPager;
    @ViewById
    Button startButton;

    @AfterViews
    void init() {
        hideActionBar();
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GuideFragment_.builder().page(position).build();
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
        // The start button shows only on the last page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ViewUtils.showIf(position == PAGE_COUNT - 1, startButton);
            }
        });
    }

    @Click(R.id.startButton)
    void start() {
        mPref.guideShown().put(true);
        // Same order as WelcomeActivity.jumpPage once the guide is shown: city not set, then
        // delivery city (type 2 with ad), else type 3.
        if (!mCityManager.isCurrentCitySet()) {
            ChooseCityFragment_.builder().build().showAsActivity(this);
        } else if (mCityManager.isCurrentCitySupportsDelivery()) {
            HomeActivity_.intent(this).type(2).shouldShowAd(true).start();
        } else {
            HomeActivity_.intent(this).type(3).start();
        }
        finish();
    }
}
