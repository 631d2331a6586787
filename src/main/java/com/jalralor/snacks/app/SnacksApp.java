/*
 * Application class that sets up image loading, push tags and click routing, network parameters, a
 * view factory and location tracking at startup, then registers itself on the event bus. Location
 * fixes trigger reverse geocoding only while no address is cached. The result is cached and
 * announced as a LocationChangeEvent. The network layer asks a builder for common request data,
 * which is kept in a static JSONObject. City, profile and branch events clear that object and
 * reinstall the builder so that its fixed fields are rebuilt on the next request.
 */
package com.jalralor.snacks.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jalralor.libs.amap.AMapLocationHelper;
import com.jalralor.libs.network.NetworkConf;
import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.adapter.ViewBinderFactory;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.UDID;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.event.BranchChangeEvent;
import com.jalralor.snacks.event.CityChangeEvent;
import com.jalralor.snacks.event.LocationChangeEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.fragment.CouponListFragment_;
import com.jalralor.snacks.fragment.MessageListFragment_;
import com.jalralor.snacks.fragment.OrderDetailFragment_;
import com.jalralor.snacks.fragment.OrderListFragment_;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.jpush.JPush;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.MapUtils;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.utils.Logger;
import com.jalralor.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.view.HasViews;
import org.json.JSONException;
import org.json.JSONObject;

@EApplication
public class SnacksApp extends App {
    /**
     * Generated preference wrapper; its installMessage value is copied into the common request
     * data.
     */
    @Pref
    LocalInfoPref_ mPref;

    /**
     * Sent as one of the push tags on every start.
     */
    private static final String OPENED_TAG = "yexiao_start_tag";

    /**
     * Its fixed fields are filled only while it is null, so the event handlers below null it to
     * pick up a new branch or other values.
     */
    private static JSONObject sCommonInfo = null;
    public static final String TAG = "SnackApp";

    @Override
    public void onCreate() {
        super.onCreate();

        ImageLoaderUtils.init(this);
        initPush();
        initNetworkParams();
        initViewBinder();
        initLocation();
        // Without this registration the onEventMainThread handlers below never receive city,
        // profile or branch events.
        EventBusUtils.register(this);
    }

    @Bean
    AddressManager mAddressManager;
    @Bean
    CityManager mCityManager;

    /**
     * Latest fix from the listener; searchAddress is given the callback's argument, not this
     * field.
     */
    AMapLocation location;
    public void initLocation() {
        AMapLocationHelper.getInstance(this).activate();
        AMapLocationHelper.getInstance(this).setMyLisnter(new AMapLocationHelper.MyLisnter() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                location = amapLocation;
                // Once an address is cached, new fixes only update the field and send no geocode
                // request.
                if(!mAddressManager.hasLocationCache()) {
                    searchAddress(amapLocation);
                }
            }
        });
    }
    void initPush() {
        JPush.setDebugMode(true);
        // 设置标签
        Set<String> tags = new HashSet<String>();
        tags.add(OPENED_TAG);

        // 城市标签，格式：cityId_${城市ID}
        tags.add("cityId_" + mCityManager.getCurrentCityId());

        // Dots become underscores, so version name 2.3.1 gives the tag version_2_3_1.
        tags.add("version_" + getVersionName().replace(".", "_")); // 根据APP版本推送
        JPush.init(this, tags, new JPush.Listener() {

            public void onNotificationOpened(String message) {
                Log.d(TAG, "用户点击打开了通知  回调" + message);
                try {
                    JSONObject json = new JSONObject(message);
                    String type = json.optString("type");
                    // optString returns an empty string when the key is absent, so messages
                    // without a type open home with type 2.
                    if (TextUtils.isEmpty(type)) {
                        Logger.d(TAG, "用户点击打开了通知  回调 if");
                        HomeActivity_.intent(App.get())
                                .type(2)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                        return;
                    }
                    if (TextUtils.equals(type, "order")) {
                        Logger.d(TAG, "用户点击打开了通知  回调 order");
                        HomeActivity_.intent(App.get())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                        // Screens are started in this order: home, the order list, then the detail
                        // for the message's orderNo.
                        OrderListFragment_.builder()
                                .build()
                                .showAsActivity();
                        OrderDetailFragment_.builder()
                                .orderNo(json.optString("orderNo"))
                                .build()
                                .showAsActivity();
                    }else if (TextUtils.equals(type, "news")) {
                        Logger.d(TAG, "用户点击打开了通知  回调 news");
                        HomeActivity_.intent(App.get())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                        MessageListFragment_.builder()
                                .build()
                                .showAsActivity();
                        WebFragment_
                                .builder()
                                .title(json.optString("title"))
                                .url(json.optString("url"))
                                .build()
                                .showAsActivity();
                        // Appends the news id after a dash, so a stored "a" and newsId "7" become
                        // "a-7".
                        LocalInfoPref_ mPref = new LocalInfoPref_(App.get());
                        String  messageId= mPref.newMessageId().get();
                        mPref.newMessageId().put(messageId+"-"+json.optString("newsId"));
                    } else if (TextUtils.equals(type, "couponList")) {
                        HomeActivity_.intent(App.get())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                        CouponListFragment_
                                .builder()
                                .isSelectCoupon(false)
                                .build()
                                .showAsActivity();
                    } else {
                        HomeActivity_.intent(App.get())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    private void initNetworkParams() {
        // The snacks.server system property overrides the built-in server base.
        NetworkConf.setBaseUrl(System.getProperty("snacks.server", "http://backend.example"));
        Logger.setLogEnabled(true);
        NetworkConf.setLogEnabled(true);
        NetworkConf.setCommonDataBuilder(new NetworkConf.CommonDataBuilder() {
            @Override
            public JSONObject buildCommonData() throws JSONException {
                // Platform, channel, version, uuid, install, brand and branch are set once per
                // cached object. The fields after this block are rewritten on every call, so
                // login, session, city and coordinates stay current.
                if (sCommonInfo == null) {
                    sCommonInfo = new JSONObject();
                    sCommonInfo.put("platform", "1");
                    sCommonInfo.put("channel", String.valueOf(App.get().getChannelName()));
                    sCommonInfo.put("version", App.get().getVersionName());
                    sCommonInfo.put("uuid", UDID.get());
                    sCommonInfo.put("install", mPref.installMessage().get());
                    sCommonInfo.put("brandId", "1");
                    sCommonInfo.put("branchId", mAddressManager.getmCachedBranchID());
                }

                UserManager userManager = UserManager_.getInstance_(App.get());
                if (userManager.isLoggedIn()) {
                    sCommonInfo.put("userInfoId", userManager.getUserInfo().userInfoId);
                } else {
                    // Requests made while logged out send 0 as userInfoId.
                    sCommonInfo.put("userInfoId", 0);
                }
                sCommonInfo.put("sessionId", userManager.getSessionId());
                sCommonInfo.put("cityId", mCityManager.getCurrentCityId());
                sCommonInfo.put("geoLat", AMapLocationHelper.getCurrentLocationLatitude());
                sCommonInfo.put("geoLng", AMapLocationHelper.getCurrentLocationLongitude());

                // The same static object is returned on each call, so callers share later changes
                // to it.
                return sCommonInfo;
            }
        });
    }

    private void initViewBinder() {
        ViewBinderFactory.setDefault(new ViewBinderFactory() {
            @Override
            public View createView(Context context, Class<? extends ViewBinder> cls) {
                View view;
                try {
                    // Binder classes that implement HasViews are built through a static
                    // build(Context) method found by reflection, and fonts are then applied to the
                    // view.
                    if (ReflectionUtils.isInstanceOf(cls, HasViews.class)) {
                        Method method = cls.getDeclaredMethod("build", Context.class);
                        view = (View) method.invoke(null, context);
                        FontUtils.applyTo(view);
                    } else {
                        view = super.createView(context, cls);
                    }
                } catch (Exception e) {
                    // Any reflection failure, such as a missing build method, falls back to the
                    // default creation.
                    view = super.createView(context, cls);
                }
                return view;
            }
        });
    }

    /**
     * 逆地址查询,根据定位的经纬度查询地址信息
     */
    public void searchAddress(final AMapLocation location) {
        GeocodeSearch mSearchAddress = new GeocodeSearch(App.get());
        mSearchAddress
                .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                        String addressName = MapUtils.getAddressName(regeocodeResult);
                        // Both callbacks do the same work: cache the address with the fix, then
                        // post a LocationChangeEvent.
                        mAddressManager.saveLocationToCache(addressName, location);
                        EventBusUtils.post(new LocationChangeEvent(location, addressName));
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
                        // Forward-geocode results use the first address in the list.
                        String addressName = MapUtils.getAddressName((GeocodeAddress) geocodeResult.getGeocodeAddressList().get(0));
                        mAddressManager.saveLocationToCache(addressName, location);
                        EventBusUtils.post(new LocationChangeEvent(location, addressName));
                    }
                });
        // The reverse query centres on the fix with a radius of 200; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery regeQuery = new RegeocodeQuery(
                new LatLonPoint(location.getLatitude(), location.getLongitude()),
                200, GeocodeSearch.AMAP);
        mSearchAddress.getFromLocationAsyn(regeQuery);
    }

    public void onEventMainThread(CityChangeEvent event) {
        // Nulling the cache and reinstalling the builder makes the next request rebuild every
        // fixed field.
        sCommonInfo = null;
        initNetworkParams();

        // Geocodes the helper's current location again, so the cache and listeners get an address
        // for the new city.
        searchAddress((AMapLocation) AMapLocationHelper.getCurrentLocation());
    }

    public void onEventMainThread(UserProfileUpdatedEvent event) {
        // Resets the cached parameters for the same reason as the city handler, without a new
        // geocode.
        sCommonInfo = null;
        initNetworkParams();
    }

    public void onEventMainThread(BranchChangeEvent event) {
        // Branch changes matter because branchId is one of the fields set only once per cached
        // object.
        sCommonInfo = null;
        initNetworkParams();
    }
}
