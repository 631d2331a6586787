/*
 * Tracks the current city in LocalInfoPref_ (id, name, code, opening flag) and two city lists. The
 * service list from "/city_list" is kept in mCityList and upserted into the database, and
 * getmCityList reads memory first, then the database. The delivery list from "/order/prepareOrder"
 * is cached separately in mCityInfoList and used only for districts. saveCurrentCityInfo writes
 * the prefs, clears AddressManager's cached location and posts CityChangeEvent. tipState and
 * unCoverageState are held in memory only and are only ever set to true here.
 */
package com.jalralor.snacks.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.jalralor.libs.network.Request;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.database.DatabaseHelper;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.event.CityChangeEvent;
import com.jalralor.snacks.pref.LocalInfoPref_;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class CityManager {

    @Pref LocalInfoPref_ mPref;

    /**
     * 该城市是否弹过模态框
     */
    private boolean tipState;

    /**
     * 该城市没有覆盖
     */
    private boolean unCoverageState;

    /**
     * 设置tip状态为true，代表已经弹过
     */
    public void setTipState() {
        tipState = true;
    }

    public boolean getTipState() {
        return tipState;
    }

    public void setUnCoverageState() {
        unCoverageState = true;
    }

    public boolean getUnCoverageState() {
        return unCoverageState;
    }

    public boolean isCurrentCitySet() {
        // Any id above 0 counts as set; 0 or a negative id means no city was chosen.
        return getCurrentCityId() > 0;
    }

    public boolean hasCitys() {
        // True once mCityList has been assigned, even to an empty list.
        return mCityList != null;
    }

    public long getCurrentCityId() {
        return mPref.cityId().get().longValue();
    }

    public String getCurrentCityName() {
        return mPref.cityName().get();
    }

    public String getCurrentCityCode() {
        return mPref.cityCode().get();
    }

    public boolean isCurrentCitySupportsDelivery() {
        // Only an opening value of exactly 1 counts as supporting delivery.
        return mPref.isOpening().get() == 1;
    }

    public boolean isCurrentCityInService() {
        // The list from memory or the database is stored even when empty, so later calls skip the
        // database. Cities are matched by code, not by id.
        if (mCityList == null) {
            mCityList = getmCityList();
        }

        for (CityInfo cityInfo : mCityList) {
            if (TextUtils.equals(cityInfo.cityCode, getCurrentCityCode())) {
                return true;
            }
        }

        return false;
    }

    public boolean isCityInService(String cityCode) {
        // Same lookup as isCurrentCityInService, but for the given code.
        if (mCityList == null) {
            mCityList = getmCityList();
        }

        for (CityInfo cityInfo : mCityList) {
            if (TextUtils.equals(cityInfo.cityCode, cityCode)) {
                return true;
            }
        }

        return false;
    }

    public boolean isInCurrentCity(String cityCode) {
        return TextUtils.equals(mPref.cityCode().get(), cityCode);
    }

    /**
     * Fetched once by getDeliveryCityList and never refreshed in this class.
     */
    private List<CityInfo> mCityInfoList;
    /**
     * get current city's delivery districts
     */
    public List<CityInfo.District> getDeliveryDistricts() throws IOException {
        // Matches by id, e.g. current id 5 returns the districts of the entry whose cityId is 5;
        // with no match the result is null.
        long currentCityId = getCurrentCityId();

        List<CityInfo> cityInfoList = getDeliveryCityList();

        for (CityInfo cityInfo : cityInfoList) {
            if (cityInfo.cityId == currentCityId) {
                return cityInfo.districts;
            }
        }

        return null;
    }

    private List<CityInfo> getDeliveryCityList() throws IOException {
        if (mCityInfoList == null) {
            mCityInfoList = new Request().path("/order/prepareOrder")
                    .parseAsNamedList(CityInfo.class);

        }

        return mCityInfoList;
    }

    public void saveCurrentCityInfo(CityInfo info) {
        // The prefs are written before the event, so subscribers read the new city. The cached
        // location is cleared because it belongs to the previous city.
        mPref.cityId().put(info.cityId);
        mPref.cityName().put(info.cityName);
        mPref.isOpening().put(info.isOpening);
        mPref.cityCode().put(info.cityCode);
        mAddressManager.clearDefaultLocation();

        EventBusUtils.post(new CityChangeEvent());
    }

    private List<CityInfo> mCityList;

    public CityInfo getCityInfoByCityCode(String cityCode) {

        // Reassigns mCityList on every call, so a database read becomes the in-memory list.
        mCityList = getmCityList();

        for(CityInfo cityInfo : mCityList){
            if(TextUtils.equals(cityInfo.cityCode,cityCode)){
                return cityInfo;
            }
        }
        return null;
    }


    public List<CityInfo> getCityList() throws IOException {
        // The network result replaces mCityList. Each row is upserted with SQL errors ignored, and
        // rows for cities no longer returned stay in the table because nothing is deleted.
        mCityList = new Request().path("/city_list")
                .parseAsList(CityInfo.class);

        for(CityInfo info : mCityList ){
            try{
                Database.createOrUpdate(info);
            }catch (SQLException e){
            }
        }

        return mCityList;
    }

    public  List<CityInfo> getmCityList() {
        List<CityInfo> list;
        // Never returns null from the database path: a SQLException yields an empty list. The
        // result is not stored into mCityList here.
        if(mCityList!=null){
            list = mCityList;
        }else{
            try {
                list = Database.getAll();
            } catch (SQLException e) {
                e.printStackTrace();
                list = new ArrayList<CityInfo>();
            }
        }
        return list;
    }

    /**
     * Mutual reference with AddressManager, which is wired by CityManager_.init_.
     */
    @Bean
    AddressManager mAddressManager;

    /**
     * Same DAO pattern as the address store: each call looks up the DAO and enables its object
     * cache.
     */
    private static class Database{

        private static Dao getDao() throws SQLException {
            Dao<CityInfo, Long> dao = DatabaseHelper.getInstance().getDao(CityInfo.class);
            dao.setObjectCache(true);
            return dao;
        }

        public static List<CityInfo> getAll() throws SQLException {
            Dao dao = getDao();
            return dao.queryForAll();
        }

        public static CityInfo getById(long id) throws SQLException {
            return (CityInfo)getDao().queryForId(id);
        }

        public static void deleteById(long id) throws SQLException {
            getDao().deleteById(id);
        }

        public static void createOrUpdate(CityInfo item) throws SQLException {
            Dao dao = getDao();
            dao.createOrUpdate(item);
        }
    }
}
