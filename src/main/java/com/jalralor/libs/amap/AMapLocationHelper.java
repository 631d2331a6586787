/*
 * Wraps one AMap location client that, once activated, requests a high-accuracy fix every 5000 ms
 * and stores each non-null result in the static sCurrentLocation. The static getters read that
 * shared field, so they return null or 0.0 until the first fix arrives and keep returning the last
 * fix after deactivate. A caller-set MyLisnter is notified after the field is updated. activate
 * and deactivate pair up: deactivate stops and destroys the client and clears the reference so a
 * later activate builds a fresh one.
 */
package com.jalralor.libs.amap;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMapLocationHelper {
	/**
	 * Last non-null fix delivered by the callback; deactivate does not clear it, so it outlives
	 * the client.
	 */
	public static AMapLocation sCurrentLocation;
	
    private Context context;
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    
    private static AMapLocationHelper instance;

    private AMapLocationHelper(Context context) {
        this.context = context;
    }
    
    /**
     * Only the context from the first call is kept; later calls return the same helper and ignore
     * their argument.
     */
    public static AMapLocationHelper getInstance(Context context) {
    	if (null == instance) {
    		instance = new AMapLocationHelper(context);
    	}
    	return instance;
    }

    public void activate() {
    	// While a client exists, repeated activate calls do nothing, so no second client or
    	// listener is created.
    	if (null == mlocationClient) {
    		//初始化定位
    		mlocationClient = new AMapLocationClient(context);
    		//初始化AMapLocationClientOption对象
    		mLocationOption = new AMapLocationClientOption();
    		//设置定位回调监听
    		mlocationClient.setLocationListener(new AMapLocationListener() {
    			@Override
    			public void onLocationChanged(AMapLocation aMapLocation) {
    				if (null != aMapLocation) {
    					Log.d("map_info", "aMapLocation is" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + aMapLocation.toString());
    					// Stored before the listener runs, so the listener can already read this
    					// fix through the static getters.
    					sCurrentLocation = aMapLocation;
						if (null != myLisnter) {
			     	           myLisnter.onLocationChanged(aMapLocation);
						}
    				}    			
    			}
    		});
    		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
    		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    		//设置定位间隔,单位毫秒
    		mLocationOption.setInterval(5000);
    		//设置定位参数
    		mlocationClient.setLocationOption(mLocationOption);
    		// 此方法为每隔固定时间会发起一次定位请求
    		mlocationClient.startLocation();		
    	}    		
    }

    public void deactivate() {
        if (null != mlocationClient) {
        	mlocationClient.stopLocation();
        	mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * @return 当前的地理位置，未定位到时为null
     */
    public static Location getCurrentLocation() {
    	return sCurrentLocation;
    }
    
    public static double getCurrentLocationLatitude() {
    	if (sCurrentLocation != null) {
    		return sCurrentLocation.getLatitude();
    	} else {
    		// A missing fix and a real zero coordinate both give 0.0, so callers cannot tell them
    		// apart by this value alone.
    		return 0.0d;
    	}
    }
    
    public static double getCurrentLocationLongitude() {
    	if (sCurrentLocation != null) {
    		return sCurrentLocation.getLongitude();
    	} else {
    		return 0.0d;
    	}
    }
    
    
    /**
     * @return 当前所在城市的编号，未定位到时为null
     */
    public static String getCurrentCityCode() {
    	return sCurrentLocation != null ? sCurrentLocation.getCityCode() : null;
    }
    
    public static String getCurrentCityName() {
    	return sCurrentLocation != null ? sCurrentLocation.getCity() : null; 
    }
    
    public interface MyLisnter {
        public void onLocationChanged(AMapLocation location);
    }


    public MyLisnter getMyLisnter() {
            return myLisnter;
     }

    public void setMyLisnter(MyLisnter myLisnter) {
            this.myLisnter = myLisnter;
     }

    /**
     * Read inside the location callback on each fix; when it is null, no one is notified.
     */
    public MyLisnter myLisnter;


}
