/*
 * Display-only AMap 2D map card that shows a shop's address and a marker at the shop's
 * coordinates. The MapView's lifecycle follows the window: onCreate and onResume on attach,
 * onPause and onDestroy on detach. setShopInfo centres the camera on the shop at zoom 17, turns
 * off gestures and controls, and adds an end-point marker. Every touch is intercepted, so the map
 * itself never receives one.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShopInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_shop_detail_map)
public class ShopDetailMapView extends RelativeLayout{

    @ViewById(R.id.map)
    MapView mMapView;

    @ViewById(R.id.address)
    TextView mAddress;

    public ShopDetailMapView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map gets a null saved state, so each attach starts it fresh.
        mMapView.onCreate(null);
        mMapView.onResume();
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pause comes before destroy, undoing the attach steps in reverse order.
        mMapView.onPause();
        mMapView.onDestroy();
    }

    // The map is display-only; keep all touches away from it
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public ShopDetailMapView setShopInfo(ShopInfo shopInfo){
        mAddress.setText(shopInfo.address);
        AMap map = mMapView.getMap();
        // When getMap returns null, the camera, settings and marker are all skipped and only the
        // address text is set.
        if (map != null) {
            LatLng latLng = new LatLng(shopInfo.geoLat, shopInfo.geoLng);
            // Zoom level 17 is used for every shop.
            CameraPosition position = CameraPosition.fromLatLngZoom(latLng, 17);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
            map.moveCamera(cameraUpdate);

            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setLogoPosition(2);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setZoomGesturesEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            // The marker is placed at the same LatLng the camera was just centred on.
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end)).position(latLng));
        }
        return this;
    }
}
