/*
 * Hosts the app's main screen and picks the fragment that fills frag_container from whether the
 * current city supports delivery, recording the choice in type (1 or 2). onCreateOptionsMenu
 * builds the action-bar address label, and the location and default-address event handlers later
 * update it; they null-check it because it does not exist until the menu is created. The two
 * checkAddress overloads test coverage on a background thread and hand the result to afterCheck on
 * the UI thread, which shows or hides the address tip. A city change is applied by saving the new
 * city and restarting this activity.
 */
package com.jalralor.snacks.activity;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.jalralor.libs.amap.AMapLocationHelper;
import com.jalralor.skel.app.BaseFragment;
import com.jalralor.skel.app.Transaction;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.event.DefaultAddressChangeEvent;
import com.jalralor.snacks.event.LocateFailEvent;
import com.jalralor.snacks.event.LocationChangeEvent;
import com.jalralor.snacks.event.OnDrawerSelectEvent;
import com.jalralor.snacks.fragment.ChooseCityFragment_;
import com.jalralor.snacks.fragment.HomeFragment_;
import com.jalralor.snacks.fragment.MapFragment_;
import com.jalralor.snacks.fragment.RestaurantCategoryFragment_;
import com.jalralor.snacks.fragment.UserProfileFragment_;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.dialog.MyDialog;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.umeng.utils.UpdateUtil;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_home)
@OptionsMenu(R.menu.snack_main_menu)
public class HomeActivity extends PinBaseActivity {
    /**
     * Assigned only in onCreateOptionsMenu from the menu item's action view, so it is null until
     * the options menu exists. validateType and updateLocation use it without a check, so they
     * must only run after that assignment.
     */
    TextView mAddressTextView;

    @ViewById(R.id.address_tip)
    View addressTipView;

    @Bean
    AddressManager mAddressManager;

    ImageView menuImageView;

    @Bean
    PlaceOrderManager placeOrderManager;
    @Bean
    CityManager mCityManager;
    @Bean
    GeneralInfoManager mGeneralInfoManager;
    //type参数：1为外卖，2为夜宵餐馆
    @Extra
    public int type;
    /**
     * Only the delivery branch of init passes this into HomeFragment; the restaurant branch does
     * not use it.
     */
    @Extra
    public boolean shouldShowAd;
    ImageView newMesseageIcon;

    @AfterViews
    void init() {
        UpdateUtil.checkUpdate(this);
        getSupportActionBar().setElevation(0);
        if (mCityManager.isCurrentCitySupportsDelivery()) {
            type = 1;
            showContent(HomeFragment_.builder().shouldShowAd(shouldShowAd).build());
        } else {
            type = 2;
            showContent(RestaurantCategoryFragment_.builder().build());
            // The not-covered notice appears only when the city is out of service and the user has
            // not acknowledged it before. Confirming sets the uncoverage state so the notice is
            // not shown again, while cancelling only dismisses it.
            if (!mCityManager.isCurrentCityInService() && !mCityManager.getUnCoverageState()) {
                final MyDialog2 dialog = new MyDialog2(this, "呜～你所在城市我们未覆盖，小夜猫会尽快覆盖", "知道了");
                dialog.setClicklistener(new MyDialog2.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        mCityManager.setUnCoverageState();
                        dialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            
        }
    }

    /**
     * Handles a reported city code. An empty code does nothing, and a city that is out of service
     * gets the not-covered notice unless it was acknowledged before. An in-service city that
     * differs from the current one gets a switch offer, unless the user declined one earlier.
     * Declining sets the tip state, which suppresses later offers.
     */
    void checkCity(String cityCode, String cityName) {
        if (TextUtils.isEmpty(cityCode)) {
            return;
        }
        if (!mCityManager.isCityInService(cityCode) && !mCityManager.getUnCoverageState()) {
            final MyDialog2 dialog = new MyDialog2(this, "呜～你所在城市我们未覆盖，小夜猫会尽快覆盖", "知道了");
            dialog.setClicklistener(new MyDialog2.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    mCityManager.setUnCoverageState();
                    dialog.dismiss();
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (mCityManager.isCityInService(cityCode)
                && !mCityManager.getTipState() && !mCityManager.isInCurrentCity(cityCode)) {
            // Falls back to the location helper's city name when the event carries none.
            if (TextUtils.isEmpty(cityName)) {
                cityName = AMapLocationHelper.getCurrentCityName();
            }
            final MyDialog dialog = new MyDialog(this,
                    "你在［" + cityName + "］,是否要切换到［" + cityName + "]", "切换", "不用了");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setClicklistener(new MyDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    dialog.dismiss();
                    // The order manager is cleared before switching. If cities are already loaded,
                    // the new city is saved and the activity restarts at once. Otherwise the list
                    // is fetched first through getCityList, which ends in afterGet doing the same
                    // save and restart.
                    placeOrderManager.clear();
                    if (mCityManager.hasCitys()) {
                        mCityManager.saveCurrentCityInfo(
                                mCityManager.getCityInfoByCityCode(cityCode));
                        HomeActivity_.intent(HomeActivity.this).start();
                        HomeActivity.this.finish();
                    } else {
                        getCityList(cityCode);
                    }
                }

                @Override
                public void doCancel() {
                    mCityManager.setTipState();
                    dialog.dismiss();
                }

            });
            dialog.show();
        }
    }

    @Background
    void getCityList(String cityCode) {
        try {
            List<CityInfo> list = mCityManager.getCityList();
            afterGet(list, cityCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void afterGet(List<CityInfo> list, String cityCode) {
        mCityManager.saveCurrentCityInfo(
                mCityManager.getCityInfoByCityCode(cityCode));
        HomeActivity_.intent(this).start();
        HomeActivity.this.finish();
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu rebuild the action view, and with it the
     * address label, for the current type. commitAllowingStateLoss lets the replace go through
     * even after the activity state has been saved, at the cost that this transaction may not be
     * restored.
     */
    public void showContent(BaseFragment content) {
        //this code make content should set actionbar's title
        content.setTitleUpdatedToActivity(true);
        invalidateOptionsMenu();
        Transaction.begin(this, R.id.frag_container).replace(content).commitAllowingStateLoss();        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_show_menu);

        View view = MenuItemCompat.getActionView(menuItem);
        menuImageView = (ImageView) view.findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerActivity_.intent(HomeActivity.this).startForResult(1);
            }
        });
        mAddressTextView = (TextView) view.findViewById(R.id.select_address);
        newMesseageIcon = (ImageView) view.findViewById(R.id.menu_news_imageView);
        if (mGeneralInfoManager.getNotificationRemind()) {
            newMesseageIcon.setVisibility(View.VISIBLE);
        } else {
            newMesseageIcon.setVisibility(View.GONE);
        }
        validateType(type);
        ImageView menu_item_main_ImageView = (ImageView) view.findViewById(R.id.menu_item_main_ImageView);
        menu_item_main_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileFragment_.builder().build().showAsActivity();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * item_order_online restarts this activity with type 3 and finishes this instance. The
     * restaurant and take-order items switch in place to the restaurant category list. Any other
     * id does nothing.
     */
    public void onDrawerItemSelected(int selectedItemId) {
        switch (selectedItemId) {
            case R.id.item_choose_city:
                ChooseCityFragment_.builder().build().showAsActivity();
                break;
            case R.id.item_order_online:
                HomeActivity_.intent(this).type(3)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
                finish();
                break;
            case R.id.item_restaurants:
            case R.id.item_order_take:
                // type is set before showContent so that the menu rebuild it triggers reads type 2
                // and shows the restaurants label.
                type = 2;
                showContent(RestaurantCategoryFragment_.builder().build());
                invalidateOptionsMenu();
                break;
        }
    }

    public void onEventMainThread(OnDrawerSelectEvent event) {
        onDrawerItemSelected(event.selectItemId);
    }

    public void onEventMainThread(LocationChangeEvent event) {
        // Only type 1 follows location changes. The label gets the event's formatted address,
        // coverage is checked for the new fix, and searchAddress is called with the helper's
        // current location and the label.
        if (type == 1) {
            if (null != mAddressTextView) {
                mAddressTextView.setText(event.formatAddress);
            }
            checkAddress(event.mapLocation);
            mAddressManager.searchAddress((AMapLocation) AMapLocationHelper.getCurrentLocation(), mAddressTextView);
        }
    }

    public void onEventMainThread(final DefaultAddressChangeEvent event) {
        // In type 1, the label and the coverage check follow the default address. checkCity then
        // runs in every mode, so a default address in another city can prompt a city switch.
        if (type == 1) {
            if (null != mAddressTextView) {
                mAddressTextView.setText(mAddressManager.getDefaultAddress());
            }
            if (mAddressManager.getDefaultPoint() != null) {
                checkAddress(mAddressManager.getDefaultPoint());
            } else {
                if (null != mAddressTextView) {
                    mAddressTextView.setText(mAddressManager.getDefaultAddress());
                }
                checkAddress(mAddressManager.getDefaultPoint());
            }
        }
        checkCity(event.cityCode, event.cityName);
    }

    public void onEventMainThread(LocateFailEvent event) {
        // Shown only when no cached location exists and the screen is in type 1. Confirming opens
        // the map screen to choose a default address.
        if (!mAddressManager.hasLocationCache()) {
            if (type == 1) {
                final MyDialog2 dialog = new MyDialog2(this, "定位失败，请填写收货地址", "知道了");
                dialog.setClicklistener(new MyDialog2.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        MapFragment_.builder().isSelectDefault(true).build().showAsActivity();
                        dialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    @Background
    public void checkAddress(LatLonPoint mapLocation) {
        try {
            boolean isCoverage = mAddressManager.isCoverage(mapLocation);
            afterCheck(isCoverage);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }

    }

    @UiThread
    void afterCheck(boolean isCoverage) {
        mAddressManager.saveIsInCoverage(isCoverage);
        if (!isCoverage) {
            showTip();
        } else {
            addressTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are reattached on each call. Both buttons hide the tip, and the address button
     * also opens the map screen for picking a default address.
     */
    void showTip() {
        addressTipView.setVisibility(View.VISIBLE);
        TextView confirmTextView = (TextView) addressTipView.findViewById(R.id.confirm);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTipView.setVisibility(View.GONE);
            }
        });
        TextView tip = (TextView) addressTipView.findViewById(R.id.select_address_btn);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTipView.setVisibility(View.GONE);
                MapFragment_.builder().isSelectDefault(true).build().showAsActivity();
            }
        });
    }

    @Background
    public void checkAddress(AMapLocation mapLocation) {
        try {
            boolean isCoverage = mAddressManager.isCoverage(mapLocation);
            afterCheck(isCoverage);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    private void updateLocation() {
        // In type 1 the label shows the default address when a default point exists, and a
        // locating placeholder otherwise. Other modes show the restaurants label. When a current
        // location is known, searchAddress is then called with it and the label.
        if (type == 1) {
            if (mAddressManager.getDefaultPoint() != null) {
                mAddressTextView.setText(mAddressManager.getDefaultAddress());
            } else {
                mAddressTextView.setText("定位中");
            }
        } else {
            mAddressTextView.setText("夜宵餐馆");
        }
        if (AMapLocationHelper.getCurrentLocation() != null) {
            mAddressManager.searchAddress((AMapLocation) AMapLocationHelper.getCurrentLocation(), mAddressTextView);
        }
    }

    /**
     * The parameter shadows the type field, and the only caller passes that field. In type 1 the
     * label gets a down arrow and opens the map picker on click; other modes remove the arrow.
     * updateLocation then replaces the text set here.
     */
    void validateType(int type) {
        if (type == 1) {
            mAddressTextView.setText(mAddressManager.getDefaultAddress());
            mAddressTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    Res.getDrawable(R.drawable.arrow_down), null);
            mAddressTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapFragment_.builder().isSelectDefault(true).build().showAsActivity();
                }
            });
        } else {
            mAddressTextView.setText("夜宵餐馆");
            mAddressTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        updateLocation();
    }

    @Override
    public void onBackPressed() {
     super.onBackPressed();
    }
}
