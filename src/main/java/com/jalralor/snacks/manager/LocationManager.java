/*
 * Runs the AMap location client and publishes each fix. activate creates a single client in
 * high-accuracy mode with a 5000 ms interval and starts it. Each non-null fix is stored in the
 * static sCurrentLocation and passed to the one registered listener. deactivate stops and destroys
 * the client, so a later activate builds a new one. The static getters read the last fix, which
 * deactivate does not clear.
 */
package com.jalralor.snacks.manager;

import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalralor.skel.app.App;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class LocationManager {

    /**
     * Static, so every caller shares the last fix, which outlives deactivate; null until the first
     * fix arrives.
     */
    public static AMapLocation sCurrentLocation;
    public MyLisnter myLisnter;

    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    public interface MyLisnter{
        public void onLocationChanged(AMapLocation result);
    }

    public void activate(){
        // Prevents a second client: calling activate while one exists does nothing.
        if(mlocationClient==null){
            mlocationClient = new AMapLocationClient(App.get());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {

                    // Null fixes are ignored, leaving the previous location in place.
                    if(aMapLocation!=null){
                        Log.d("map_info","aMapLocation is"+aMapLocation.getLongitude()+","+aMapLocation.getLatitude()+aMapLocation.toString());
                        sCurrentLocation = aMapLocation;
                        if(myLisnter!=null){
                            myLisnter.onLocationChanged(aMapLocation);
                        }
                    }

                }
            });
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(5000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 按设定的间隔持续定位，直到 deactivate() 停止
            mlocationClient.startLocation();
        }
    }

    public void deactivate(){

        if(mlocationClient!=null){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }

        mlocationClient=null;


    }
    
    public static Location getCurrentLocation() {

        return sCurrentLocation;
    }

    public static double getCurrentLocationLatitude() {

        // Before any fix, latitude and longitude read 0 and city code and name read null.
        return (sCurrentLocation != null) ? sCurrentLocation.getLatitude() : 0;
    }

    public static double getCurrentLocationLongitude() {
        return (sCurrentLocation != null) ? sCurrentLocation.getLongitude() : 0;
    }

    public static String getCurrentCityCode() {
        return (sCurrentLocation != null) ? sCurrentLocation.getCityCode() : null;
    }

    public static String getCurrentCityName() {
        return (sCurrentLocation != null) ? sCurrentLocation.getCity() : null;
    }

    public MyLisnter getMyLisnter() {
        return myLisnter;
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops forwarding.
     */
    public void setMyLisnter(MyLisnter myLisnter) {
        this.myLisnter = myLisnter;
    }
}
