/*
 * Keeps the user's delivery addresses and the current location, default address, coverage flag and
 * branch id. The address list is fetched from "/user/address_list", copied into the local database
 * through an ORMLite DAO, and filtered to the city that CityManager reports as current. Reads come
 * from memory first and the database second. Adding or deleting posts to the server, then clears
 * memory and database and refetches. The default address lives in a field backed by Pref, while
 * location, coverage and branch id live in Pref only. isCoverage and searchAddress reach the rest
 * of the app through EventBus events.
 */
package com.jalralor.snacks.manager;

import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.j256.ormlite.dao.Dao;
import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.Pref;
import com.jalralor.snacks.database.DatabaseHelper;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.Coverage;
import com.jalralor.snacks.event.AddressSelectEvent;
import com.jalralor.snacks.event.BranchChangeEvent;
import com.jalralor.snacks.event.DefaultAddressChangeEvent;
import com.jalralor.snacks.event.LocateFailEvent;
import com.jalralor.snacks.utils.MapUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class AddressManager {

    /**
     * Null means not loaded. getmAddressList stores the full server list for every city here,
     * while its return value is only the current city's part; clearAddressList sets it back to
     * null.
     */
    public List<AddressInfo> mAddressInfoList = null;

    @Bean CityManager cityManager;

    /**
     * get mAddressList by network
     *
     * @return list
     * @throws IOException
     */
    public List<AddressInfo> getmAddressList() throws IOException {
        mAddressInfoList = new ArrayList<AddressInfo>();
        // The parsed server list replaces the field outright, so this object holds whatever the
        // request returned.
        mAddressInfoList = new Request().path("/user/address_list").parseAsList(AddressInfo.class);
        if(mAddressInfoList!=null && mAddressInfoList.size() > 0){
            // Each server entry is upserted into the database; a SQL failure on one row is printed
            // and the loop goes on with the next.
            for(AddressInfo info : mAddressInfoList){
                try {
                    Database.createOrUpdate(info);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Filters by the current city, e.g. with current city id 3, only entries whose cityId is
        // "3" are returned.
        return getCurrentCityAddress(mAddressInfoList);
    }

    /**
     * get address list from memory, otherwise from db
     */
    public List<AddressInfo> getAddressList(){
        List<AddressInfo> list = null;
        // A loaded list is returned even when empty; only a null field falls back to the database.
        if(mAddressInfoList != null){
            list = mAddressInfoList;
        }else{
            try {
                list = Database.getAll();
                // An empty table yields null rather than an empty list, and a SQLException also
                // leaves null.
                if(list!=null && list.size()>0){

                }else{
                    return null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Compares each cityId string with the current city id written as a decimal string; a null
     * input gives an empty list, so the result is never null.
     */
    public List<AddressInfo> getCurrentCityAddress(List<AddressInfo> list){
        List<AddressInfo> currentlist = new ArrayList<>();
        if(list != null){
            for(AddressInfo info : list){
                if(info.cityId.equals(String.valueOf(cityManager.getCurrentCityId()))){
                    currentlist.add(info);
                }
            }
        }
        return currentlist;
    }

    /**
     * Only sends the request; the memory and database copies are not touched here.
     */
    public void addAddressRemote(AddressInfo addressInfo) throws IOException {
        new Request().path("/user/address_add")
                .param("nickName", addressInfo.name)
                .param("mobile", addressInfo.mobile)
                .param("address", addressInfo.address)
                .param("cityId", addressInfo.cityId)
                .param("geoLat", addressInfo.geoLat)
                .param("geoLng", addressInfo.geoLng)
                .param("addressId", addressInfo.addressId)
                .post();
    }

    private void addAddress(AddressInfo addressInfo) throws IOException {
        addAddressRemote(addressInfo);

        clearAddressList();
        getmAddressList();
    }

    public void deleteAddressRemote(AddressInfo addressInfo) throws IOException {
       new Request().path("/user/address_del")
                .param("addressId", addressInfo.addressId)
                .post();

        // Same clear-then-refetch order as addAddress, so the deleted address drops out of both
        // memory and database.
        clearAddressList();
        getmAddressList();
    }

    public void clearAddressList(){
        if(mAddressInfoList!= null){
            // clear() empties the list object itself, so callers still holding the old reference
            // also see it empty before the field is nulled.
            mAddressInfoList.clear();
            mAddressInfoList = null;
        }
        try {
            Database.clear();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a default address exists, the in-memory list is loaded and non-empty, and the
     * default's cityId matches the current city id; a list present only in the database is not
     * enough.
     */
    public boolean hasAddress(){
        //已选择了默认地址，且默认地址在当前城市
        if(getDefaultAddressInfo() != null && mAddressInfoList != null
                && mAddressInfoList.size() != 0
                && getDefaultAddressInfo() != null
                && TextUtils.equals(getDefaultAddressInfo().cityId, String.valueOf(cityManager.getCurrentCityId()))){
            return true;
        }
        return false;
    }

    private static class Database {

        /**
         * Every call fetches the DAO from DatabaseHelper and turns on its object cache before use.
         */
        private static Dao getDao() throws SQLException {
            Dao<AddressInfo, Long> dao = DatabaseHelper.getInstance().getDao(AddressInfo.class);
            dao.setObjectCache(true);
            return dao;
        }

        public static List<AddressInfo> getAll() throws SQLException {
            Dao dao = getDao();
            return dao.queryForAll();
        }

        public static AddressInfo getById(long id) throws SQLException {
            return (AddressInfo)getDao().queryForId(id);
        }

        public static void deleteById(long id) throws SQLException {
            getDao().deleteById(id);
        }

        public static void createOrUpdate(AddressInfo item) throws SQLException {
            Dao dao = getDao();
            dao.createOrUpdate(item);
        }

        public static void clear() throws SQLException {
            // A delete builder with no where clause removes every row of the table.
            getDao().deleteBuilder().delete();
        }

    }

    /**
     * The field wins over Pref; a value found in Pref is returned but not copied back into the
     * field.
     */
    public AddressInfo getDefaultAddressInfo() {
        if(defaultAddressInfo != null ) {
            return defaultAddressInfo;
        }else if(Pref.getObject("default_select_address", AddressInfo.class) != null){
            return (AddressInfo) Pref.getObject("default_select_address", AddressInfo.class);
        }else {
            return null;
        }
    }

    //默认地址
    public AddressInfo defaultAddressInfo;

    /**
     * The branch id is saved and BranchChangeEvent posted for every response, covered or not,
     * before the status is checked.
     */
    public boolean isCoverage(AMapLocation location) throws IOException {
        Coverage coverage = new Request().path("/is_coverage")
                .param("lat", location.getLatitude())
                .param("lng", location.getLongitude())
                .parseAs(Coverage.class);
        saveBranchId(coverage.branchId);
        EventBusUtils.post(new BranchChangeEvent(coverage));
        // Only status 1 counts as covered (2 is an address in no city).
        return coverage.coverage_status == 1;
    }

    /**
     * Same request and side effects as the AMapLocation overload, taking a point instead.
     */
    public boolean isCoverage(LatLonPoint point) throws IOException {
        Coverage coverage = new Request().path("/is_coverage")
                .param("lat", point.getLatitude())
                .param("lng", point.getLongitude())
                .parseAs(Coverage.class);
        saveBranchId(coverage.branchId);
        EventBusUtils.post(new BranchChangeEvent(coverage));
        return coverage.coverage_status == 1;

    }

    /**
     * Removes the four keys that saveLocationToCache writes.
     */
    public void clearDefaultLocation() {
        Pref.remove("address");
        Pref.remove("location");
        Pref.remove("lat");
        Pref.remove("lng");
    }

    /**
     * Stores the location twice: as a LatLonPoint object under "location" for getDefaultPoint, and
     * as lat and lng strings.
     */
    public void saveLocationToCache(String address , AMapLocation location) {
        Pref.set("address", address);
        Pref.set("location", new LatLonPoint(location.getLatitude(), location.getLongitude()));
        Pref.set("lat", String.valueOf(location.getLatitude()));
        Pref.set("lng", String.valueOf(location.getLongitude()));
    }

    public void saveLocationToCache(String address , double lat, double lng) {
        Pref.set("address", address);
        Pref.set("lat", String.valueOf(lat));
        Pref.set("lng", String.valueOf(lng));
        Pref.set("location", new LatLonPoint(lat, lng));
    }

    public boolean hasLocationCache() {
       // Only the "address" key is checked, so the result is true only after a non-empty address
       // was saved.
       return !Pref.getString("address", "").equals("");
    }

    public String getDefaultAddress() {
        String address = Pref.getString("address", "");

        return address;
    }

    public String getCityName() {
        String address = Pref.getString("city", "");

        return address;
    }

    public LatLonPoint getDefaultPoint(){
        LatLonPoint latLonPoint = (LatLonPoint) Pref.getObject("location", LatLonPoint.class);
        return latLonPoint;
    }

    public boolean getIsInCoverage(){
        return Pref.getBoolean("is_coverage", false);
    }


    public Pref mPref;

    public void saveIsInCoverage(boolean is_coverage){
        Pref.set("is_coverage", is_coverage);
    }

    /**
     * In-memory copy of the branch id; 0 makes getmCachedBranchID fall back to Pref.
     */
    public int mCachedBranchID;

    /**
     * Writes both memory and Pref so the id is still there after the process restarts.
     */
    public void saveBranchId(int branchId) {

        mCachedBranchID = branchId;

        Pref.set("branchId", branchId);
    }
    public void searchAddress(final AMapLocation location,final TextView tv) {



        // A fix at latitude 0 and longitude 0 is treated as a failed location: LocateFailEvent is
        // posted and no lookup starts.
        if(location.getLongitude()==0 && location.getLatitude()==0){
            EventBusUtils.post(new LocateFailEvent());
            return;
        }

        GeocodeSearch mGeocodeSearch = new GeocodeSearch(App.get());
        // The listener has to be set before the query is sent below, since results arrive only
        // through it.
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // On a missing result only LocateFailEvent is posted and the cached location stays
                // unchanged.
                if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    EventBusUtils.post(new LocateFailEvent());
                    return;
                }
                String address = MapUtils.getAddressName(regeocodeResult);

                // Caching comes before the event, so subscribers calling getDefaultAddress already
                // get the new address.
                saveLocationToCache(address, location);

                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();

                EventBusUtils.post(new DefaultAddressChangeEvent(regeocodeAddress.getCityCode(), regeocodeAddress.getCity()));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                // Only the first match of a forward lookup is used.
                String address = MapUtils.getAddressName(geocodeResult.getGeocodeAddressList().get(0));
                saveLocationToCache(address, location);

                GeocodeAddress regeocodeAddress = geocodeResult.getGeocodeAddressList().get(0);

                EventBusUtils.post(new DefaultAddressChangeEvent(regeocodeAddress.getCity(), regeocodeAddress.getCity()));

            }
        });

        LatLonPoint latlonpoint;

        latlonpoint = new LatLonPoint(location.getLatitude(),
                location.getLongitude());

        // Reverse-geocoding query around the location with a search radius of 200.
        RegeocodeQuery query = new RegeocodeQuery(latlonpoint, 200,
                GeocodeSearch.AMAP);
        // The call returns at once; the cache and events are updated later, in the listener.
        mGeocodeSearch.getFromLocationAsyn(query);

    }

    /**
     * Sets memory and Pref together, then posts AddressSelectEvent so listeners can read the new
     * default.
     */
    public void saveDefaultAddress(AddressInfo addressInfo){

        defaultAddressInfo = addressInfo;

        Pref.set("default_select_address", addressInfo);

        EventBusUtils.post(new AddressSelectEvent(addressInfo));
    }

    /**
     * Clears memory and Pref but posts no event.
     */
    public void clearDeafaultAddress(){
        defaultAddressInfo = null;
        Pref.remove("default_select_address");
    }

    /**
     * After a restart the field is 0, so the id saved in Pref is returned; a stored id of 0 reads
     * as 0 either way.
     */
    public int getmCachedBranchID() {
        if (mCachedBranchID == 0) {
            return Pref.getInt("branchId", 0);
        }

        return mCachedBranchID;
    }
}
