/*
 * Builds the home menu screen from menu tags and opening-time info. When the views are ready it
 * styles the action bar, loads the tags on a background thread and builds from them both a tab
 * pager and a grid of tag chips. A chip tap closes the chip overlay and moves the pager to the
 * same index. Opening-time info comes back through OpenTimeInfoChangedEvent and drives a
 * one-second countdown, a cat icon for service state and, if shouldShowAd is set, an advert
 * overlay. Other events move the pager, refresh the order-count badge or drop rootview's drawing
 * cache.
 */
package com.jalralor.snacks.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.MenuTag;
import com.jalralor.snacks.entity.OpenTimeInfo;
import com.jalralor.snacks.event.BlurBgEvent;
import com.jalralor.snacks.event.NextPageEvent;
import com.jalralor.snacks.event.OpenTimeInfoChangedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.MenuManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.utils.PinTimeUtils;
import com.viewpagerindicator.TabPageIndicator;
import com.jalralor.snacks.view.item.MenuTagItemView;
import com.jalralor.snacks.view.item.MenuTagItemView_;
import com.jalralor.utils.ImageLoaderUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_home)
public class HomeFragment extends PinBaseFragment {

    @ViewById
    ViewPager viewPager;

    @ViewById
    TabPageIndicator pagerIndicator;

    @ViewById
    RelativeLayout menuRelativelayout;

    @ViewById
    RelativeLayout advertRootView;

    @ViewById
    ImageView advertImageView;

    @ViewById
    TextView advertTimeTextView;

    @ViewById
    RelativeLayout shapeView;

    @ViewById
    RelativeLayout rootview;

    @ViewById
    ImageView reservetImageView;
    @Bean
    MenuManager menuManager;

    @ViewById
    ImageView shapeImageView;

    @ViewById(R.id.containerLayout)
    TagContainerLayout containerLayout;

    @ViewById(R.id.time_textView)
    TextView timeTextView;

    @ViewById(R.id.cat_imageView)
    ImageView catImageView;

    @Bean
    PlaceOrderManager mPlaceOrderManager;
    @ViewById(R.id.menu_item_main_TextView)
    TextView mDishCountTextView;

    @Bean
    GeneralInfoManager mGeneralInfoManager;
    @Bean
    GeneralInfoManager genaeralInfoManager;

    @Bean
    CityManager mCityManager;

    @Bean
    AddressManager mAddressManager;

    /**
     * Stays null until upateIndicator runs; NextPageEvent lookups of a tag's page go through it.
     */
    TabPageIndicatorAdapter adapter;

    /**
     * Kept so that each new OpenTimeInfo cancels the running countdown first; otherwise two timers
     * would write to the same two text views.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * When true, startCountDownTimer also shows the advert overlay for the not-open and
     * not-in-service states.
     */
    @FragmentArg
    public boolean shouldShowAd;

    @Click(R.id.orderListRelativeLayout)
    void openCard() {
        MenuOrderListFragment_.builder().build().show();
    }

    /**
     * Hides the tag chip overlay and clears its image view, so the view no longer holds the shown
     * bitmap.
     */
    @Click
    void close() {
        ViewUtils.gone(shapeView);
        ViewUtils.gone(shapeImageView);
        shapeImageView.setImageBitmap(null);
    }

    @Click(R.id.menuRelativelayout)
    void open() {
        ViewUtils.visible(shapeView);
        ViewUtils.visible(shapeImageView);
        // An empty listener still makes the overlay clickable, so taps on it are taken by the
        // overlay and do not reach the views below it.
        shapeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @AfterViews
    void init() {
        // The tag load and the opening-time refresh both run in the background, but the badge is
        // set here at once from the order manager's current count.
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_main_bg_color)));
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().show();
        FontUtils.applyTo(timeTextView);
        getTags();
        updateOpenTimeInfo();
        updateDishCount();
        // Makes rootview keep a cached bitmap of its drawing; the BlurBgEvent handler throws that
        // cache away.
        rootview.setDrawingCacheEnabled(true);


    }

    /**
     * Runs off the UI thread. On IOException the pager and chips are never built and only the
     * stack trace is printed; the finally block hides the loading dialog on both paths.
     */
    @Background
    public void getTags() {
        try {
            showLoadingDialog();
            List<MenuTag> menus = menuManager.getTagList();
            upateIndicator(menus);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }

    }

    /**
     * Runs on the UI thread. The background load may finish after the fragment has lost its
     * activity, so the method stops before it builds the pager in that case.
     */
    @UiThread
    public void upateIndicator(final List<MenuTag> menus) {
        ViewUtils.visible(menuRelativelayout);
        ViewUtils.visible(pagerIndicator);
        if (getActivity() == null) {
            return;
        }

        adapter = new TabPageIndicatorAdapter(getChildFragmentManager(), menus);
        viewPager.setAdapter(adapter);
        pagerIndicator.setViewPager(viewPager);
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        FontUtils.applyTo(pagerIndicator);

        // Adds one chip per tag in list order, the same order the adapter uses for pages. For
        // example, the chip for the third tag captures finalI = 2, and tapping it closes the
        // overlay and selects page 2.
        for (int i = 0; i < menus.size(); i++) {
            final MenuTagItemView view = MenuTagItemView_.build(App.get());
            view.bindData(menus.get(i));

            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    viewPager.setCurrentItem(finalI);
                }
            });
            containerLayout.addView(view);
        }

    }

    public void onEventMainThread(OrderDishUpdatedEvent event) {
        updateDishCount();
    }

    /**
     * A count of zero clears both the badge background and its text, so the badge disappears; a
     * count of 3 shows "3" on the badge drawable. setBackground needs API 16, hence the TargetApi.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateDishCount() {
        int totalCount = mPlaceOrderManager.getTotalCount();
        if (totalCount == 0) {
            mDishCountTextView.setBackground(null);
            mDishCountTextView.setText("");
        } else {
            mDishCountTextView.setBackgroundResource(R.drawable.main_order_numeral);
            mDishCountTextView.setText(String.valueOf(totalCount));
        }
    }

    /**
     * Returns the badge's window coordinates, x at index 0 and y at index 1. Each dish list page
     * receives them when it is created.
     */
    public int[] getWanLocation() {
        int[] location = new int[2];
        mDishCountTextView.getLocationInWindow(location);
        return location;
    }

    /**
     * A tagId of 0 means move to the next page. Any other id is looked up by position. With tags
     * whose ids are 5, 9 and 12, an id of 9 selects page 1. An id that is not in the list gets a
     * failure toast.
     */
    public void onEventMainThread(NextPageEvent event) {
        if (event.tagId == 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            if (adapter.getItemIdByTag(event.tagId) != -1) {
                viewPager.setCurrentItem(adapter.getItemIdByTag(event.tagId));
            } else {
                ToastUtils.showFailureToast("该分类已下架");
            }
        }
    }

    /**
     * The refreshed data is read back from the manager in the OpenTimeInfoChangedEvent handler.
     */
    @Background
    protected void updateOpenTimeInfo() {
        mGeneralInfoManager.updateOpenTimeInfo();
    }

    public void onEventMainThread(OpenTimeInfoChangedEvent event) {
        OpenTimeInfo openTimeInfo = mGeneralInfoManager.getOpenTimeInfo();
        startCountDownTimer(openTimeInfo);
    }

    /**
     * Counts down leftMillisecond in 1000 ms ticks, and each tick writes the tip plus the
     * formatted remaining time into both text views. For example, 90000 gives about 90 updates.
     * The timer starts only for a positive value, so with zero or less the views keep their
     * earlier text. After that the cat icon shows the service state, and the time label shows for
     * 3 seconds.
     */
    @UiThread
    protected void startCountDownTimer(final OpenTimeInfo openTimeInfo) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(openTimeInfo.leftMillisecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeTextView.setText(openTimeInfo.tip + PinTimeUtils.getStrOfMinis(millisUntilFinished));
                advertTimeTextView.setText(openTimeInfo.tip + PinTimeUtils.getStrOfMinis(millisUntilFinished));
            }

            @Override
            public void onFinish() {

            }
        };
        if (openTimeInfo.leftMillisecond > 0) {
            mCountDownTimer.start();
        }
        catImageView.setVisibility(View.VISIBLE);
        if (openTimeInfo.ifService) {
            catImageView.setImageResource(R.drawable.open_cat);
        } else {
            catImageView.setImageResource(R.drawable.close_cat);
        }
        timeTextView.setVisibility(View.VISIBLE);
        timeTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeTextView.setVisibility(View.GONE);
            }
        }, 3000);
        if (shouldShowAd) {
            showPromptInfo(openTimeInfo);
        }

    }

    /**
     * Only one branch runs: a closed shop gets the not-open image, and an open shop that is not
     * serving gets the not-service image. When both flags are true the overlay is not made visible
     * here. In either branch, a tap on the image opens the web page only when the matching web URL
     * is not empty.
     */
    private void showPromptInfo(OpenTimeInfo openTimeInfo) {
        FontUtils.applyTo(advertTimeTextView);
        if (!openTimeInfo.ifOpen) {
            advertRootView.setVisibility(View.VISIBLE);
            advertImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.displayImage(mGeneralInfoManager.getNotOpenUrl(), advertImageView);
            if (!TextUtils.isEmpty(mGeneralInfoManager.getNotOpenWebUrl())) {
                advertImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebFragment_.builder().url(mGeneralInfoManager.getNotOpenWebUrl()).build().showAsActivity();
                    }
                });
            }
        } else if (!openTimeInfo.ifService) {
            advertRootView.setVisibility(View.VISIBLE);
            advertImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.displayImage(mGeneralInfoManager.getNotServiceUrl(), advertImageView);
            if (!TextUtils.isEmpty(mGeneralInfoManager.getNotServiceWebUrl())) {
                advertImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebFragment_.builder().url(mGeneralInfoManager.getNotServiceWebUrl()).build().showAsActivity();
                    }
                });
            }

        }
        // This image is the only control shown here that hides the overlay; the empty listener
        // below makes the overlay itself take taps so they do not reach the screen behind it.
        reservetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertRootView.setVisibility(View.GONE);
            }
        });
        advertRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Toggles the time label. Each show schedules a hide after 3 seconds, the same delay used when
     * the countdown starts.
     */
    @Click(R.id.catLayout)
    void sayTime() {
        if (timeTextView.getVisibility() == View.VISIBLE) {
            timeTextView.setVisibility(View.GONE);
        } else {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeTextView.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    public void onEventMainThread(BlurBgEvent event) {
        // The event can arrive before views are bound, hence the null check.
        if (rootview != null) {
            rootview.destroyDrawingCache();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Gives one page per tag, in list order, so a page position and a list index are the same
     * number.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        List<MenuTag> list;
        int maxLength;

        public TabPageIndicatorAdapter(FragmentManager fm, List<MenuTag> list) {
            super(fm);
            this.list = list;
            maxLength = menuManager.getMaxTagLength(list);
        }

        /**
         * A tag with isRecommend above zero gets a recommendation page, and any other tag gets a
         * dish list. Only the last position is marked as the end; with 4 tags, position 3 gets
         * isEnd true.
         */
        @Override
        public Fragment getItem(final int position) {
            return list.get(position).isRecommend > 0 ? RecommendFragment_.builder().menuId(list.get(position).tagId).build() :
                    DishListFragment_.builder().menuId(list.get(position).tagId).isEnd(position == list.size() - 1).
                            location(getWanLocation()).build();

        }

        /**
         * Scans the list for the first tag with this id and returns its index, which is also its
         * page position; -1 means no tag matches.
         */
        public int getItemIdByTag(int tagId) {
            for (MenuTag tag : list
                    ) {
                if (tag.tagId == tagId) {
                    return list.indexOf(tag);
                }
            }
            return -1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).tagName;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }


}
