/*
 * Shows a map with a driving route from the device's last known location to a destination passed
 * in the launching Intent, plus a menu action that hands the trip to an external map app. onCreate
 * reads the destination extras, sets up the pull-to-refresh layout as a busy indicator, prepares
 * the MapView and starts an asynchronous drive-route search. The search callback turns the
 * indicator off and either draws the first returned path or shows a failure toast. The MapView is
 * given each lifecycle call the activity receives, and two inner overlays swap in the app's own
 * start and end icons and label the end marker with the destination title and address.
 */
package com.jalralor.snacks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.jalralor.skel.app.App;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.libs.amap.AMapLocationHelper;
import com.jalralor.snacks.utils.ViewUtils;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class MapActivity extends PinBaseActivity implements RouteSearch.OnRouteSearchListener, AMap.InfoWindowAdapter {

    public static final String EXTRA_LONGITUDE = "extra_longitude";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ADDRESS = "extra_address";
    /**
     * Assigned in onCreate, and every lifecycle override below dereferences it, so it must exist
     * before onResume runs.
     */
    MapView mapView;
    AMap aMap;
    /**
     * Destination coordinates from the Intent; a missing extra leaves the value at 0.
     */
    float mLongitude, mLatitude;
    String mTitle, mAddress;
    PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFloatExtra returns the given default of 0 when the extra is absent, so a caller that
        // omits both extras routes to 0,0.
        mLatitude = getIntent().getFloatExtra(EXTRA_LATITUDE, 0);
        mLongitude = getIntent().getFloatExtra(EXTRA_LONGITUDE, 0);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mAddress = getIntent().getStringExtra(EXTRA_ADDRESS);
        setTitle(mTitle);
        setContentView(R.layout.act_map);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // The refresh listener does nothing, so pulling starts no reload; the layout only serves
        // as a progress indicator that this class turns on and off through setRefreshing.
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(0)
                .listener(new uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                })
                .setup(mPullToRefreshLayout);
        mapView = (MapView) findViewById(R.id.map);
        // The saved state is forwarded before the map is fetched and used, so the MapView can
        // restore itself first.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Marker info windows are requested from this activity through getInfoWindow and
        // getInfoContents.
        aMap.setInfoWindowAdapter(this);
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        // The start point is read from AMapLocationHelper's last fix when the activity is
        // created. If no fix is held yet, the route starts from 0,0.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(AMapLocationHelper.getCurrentLocationLatitude(), AMapLocationHelper.getCurrentLocationLongitude()),
                new LatLonPoint(mLatitude, mLongitude));
        // Only a drive search is started here, with mode 1, no passing points, no avoid areas and
        // an empty avoid-road string; the answer arrives in onDriveRouteSearched.
        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 1,
                null, null, "");
        routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
        // The indicator stays on until a route callback turns it off, whatever the result code.
        mPullToRefreshLayout.setRefreshing(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_map);
        View actionView = MenuItemCompat.getActionView(menuCouponItem);
        TextView tv = (TextView) actionView.findViewById(R.id.menu_text);
        // The action view's label is built through ViewUtils and its icon is placed on the left.
        tv.setText(ViewUtils.getTypeFaceString("导航"));
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_btn_nav, 0, 0, 0);
        menuCouponItem.setVisible(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI takes the current fix as the geo point and the destination as the query;
                // with a fix of 30.0,120.0 and a destination of 30.1,120.2 titled Shop it becomes
                // geo:30.0,120.0?q=30.1,120.2(Shop)&z=16.
                String startPos = "geo:" + AMapLocationHelper.getCurrentLocationLatitude() + "," + AMapLocationHelper.getCurrentLocationLongitude();
                String query = mLatitude + "," + mLongitude + "(" + mTitle + ")";
                String uriString = startPos + "?q=" + query + "&z=16";
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                // Starting an ACTION_VIEW Intent with no matching app would throw
                // ActivityNotFoundException, so the handler is checked first and a toast is shown
                // instead.
                if (isIntentAvailable(intent)) {
                    startActivity(intent);
                } else {
                    ToastUtils.showFailureToast("请先安装地图软件");
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uses the application-wide PackageManager; queryIntentActivities with flags 0 lists the
     * activities able to handle the Intent, and an empty list gives false.
     */
    private boolean isIntentAvailable(Intent intent) {
        final PackageManager packageManager = App.get().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() != 0;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // The indicator is turned off before branching so it stops on success, on an empty result
        // and on each error code.
        mPullToRefreshLayout.setRefreshing(false);
        // Code 0 leads to drawing, codes 27 and 32 each have their own failure toast, and any
        // other code gets a generic one.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                // Only the first of the returned paths is drawn.
                DrivePath drivePath = result.getPaths().get(0);
                // Clearing the whole map removes any earlier route and markers before the new
                // overlay is added.
                aMap.clear();
                SnackDriveRouteOverlay drivingRouteOverlay = new SnackDriveRouteOverlay(
                        this, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos());
                // The overlay is removed and then added, then zoomToSpan moves the camera so the
                // whole route fits on screen.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            } else {
                ToastUtils.showFailureToast("对不起，没有搜索到相关数据！");
            }
        } else if (rCode == 27) {
            ToastUtils.showFailureToast("搜索失败,请检查网络连接！");
        } else if (rCode == 32) {
            ToastUtils.showFailureToast("key验证无效！");
        } else {
            ToastUtils.showFailureToast("未知错误，请稍后重试!");
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        // Mirrors onDriveRouteSearched, but for a walk result drawn with the walk overlay.
        mPullToRefreshLayout.setRefreshing(false);
        if (rCode == 0) {

            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                WalkPath walkPath = result.getPaths().get(0);
                aMap.clear();
                WalkRouteOverlay walkRouteOverlay = new SnackWalkRouteOverlay(
                        this, aMap, walkPath,
                        result.getStartPos(),
                        result.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToSpan();
            } else {
                ToastUtils.showFailureToast("对不起，没有搜索到相关数据！");
            }
        } else if (rCode == 27) {
            ToastUtils.showFailureToast("搜索失败,请检查网络连接！");
        } else if (rCode == 32) {
            ToastUtils.showFailureToast("key验证无效！");
        } else {
            ToastUtils.showFailureToast("未知错误，请稍后重试!");
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returns null from both adapter methods, so no custom view is given for marker windows.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 自定义行车路线界面
     */
    private class SnackDriveRouteOverlay extends DrivingRouteOverlay {

        /**
         * Receives the start and target points taken from the search result, not the values read
         * from the Intent.
         */
        public SnackDriveRouteOverlay(Context context, AMap amap, DrivePath drivePath, LatLonPoint latLonPoint, LatLonPoint latLonPoint1) {
            super(context, amap, drivePath, latLonPoint, latLonPoint1);
        }

        /**
         * Replaces the base class start icon with the app's own drawable.
         */
        protected BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start);
        }

        protected BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);
        }

        /**
         * After the base markers are placed, the inherited endMarker is labelled with the
         * destination title and address from the Intent.
         */
        protected void addStartAndEndMarker() {
            super.addStartAndEndMarker();
            endMarker.setTitle(mTitle);
            endMarker.setSnippet(mAddress);
            // Opens the end marker's window right away, so the destination label is visible
            // without a tap.
            endMarker.showInfoWindow();
        }
    }

    /**
     * 自定义步行路线界面
     */
    private class SnackWalkRouteOverlay extends WalkRouteOverlay {

        /**
         * Same as SnackDriveRouteOverlay, but built on a WalkPath for the walk overlay.
         */
        public SnackWalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint latLonPoint, LatLonPoint latLonPoint1) {
            super(context, amap, walkPath, latLonPoint, latLonPoint1);
        }

        protected BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start);
        }

        protected BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);
        }

        /**
         * Labels the end marker with the destination title and address and opens its window, just
         * as the drive overlay does.
         */
        protected void addStartAndEndMarker() {
            super.addStartAndEndMarker();
            endMarker.setTitle(mTitle);
            endMarker.setSnippet(mAddress);
            endMarker.showInfoWindow();
        }
    }
}
