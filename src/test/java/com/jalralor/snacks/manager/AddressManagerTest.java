/*
 * Checks AddressManager's per-city rules and its coverage lookup against the test backend, with
 * process state reset before the class and after each test. The first test adds addresses in two
 * cities. It checks that only the current city's list and default count, that switching city
 * switches both, and that the local table keeps the list until it is cleared. The second test
 * checks that each coverage lookup sets or clears the cached branch id.
 */
package com.jalralor.snacks.manager;

import static com.jalralor.snacks.fragment.Places.IN_LAT;
import static com.jalralor.snacks.fragment.Places.IN_LNG;
import static com.jalralor.snacks.fragment.Places.OUT_LAT;
import static com.jalralor.snacks.fragment.Places.OUT_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.services.core.LatLonPoint;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.fragment.Places;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules orders and the map rest on: the current city's addresses, the default, the coverage branch. */
@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        // Resetting once here, as well as after each test, means every test begins from the same
        // state.
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void onlyTheCurrentCitysAddressesAndDefaultCount() throws Exception {
        // City 1 becomes current, so its address is the one the filtered list returns below.
        Places.inCity(1);
        String mobile = "13700110005";
        Backend.login(mobile);
        AddressManager addresses = AddressManager_.getInstance_(Places.app());
        addresses.addAddressRemote(Places.address("王芳", mobile, 1, "工体北路8号", IN_LAT, IN_LNG));
        // This second address is in city 3, so the city-1 list leaves it out.
        addresses.addAddressRemote(Places.address("王芳", mobile, 3, "南山路100号", 30.26, 120.165));
        List<AddressInfo> beijing = addresses.getmAddressList();
        assertEquals(1, beijing.size());
        assertEquals("工体北路8号", beijing.get(0).address);
        // Adding addresses sets no default, and hasAddress is false without a default in the
        // current city.
        assertFalse(addresses.hasAddress());

        // a default counts only in its own city
        AddressInfo hangzhou = addresses.getAddressList().get(0);
        assertEquals("南山路100号", hangzhou.address);
        addresses.saveDefaultAddress(hangzhou);
        assertFalse(addresses.hasAddress());
        addresses.saveDefaultAddress(beijing.get(0));
        assertTrue(addresses.hasAddress());
        CityManager cities = CityManager_.getInstance_(Places.app());
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == 3) {
                cities.saveCurrentCityInfo(city);
            }
        }
        // After switching to city 3, the city-1 default no longer counts, and the filtered list
        // holds only the city-3 address.
        assertFalse(addresses.hasAddress());
        assertEquals("南山路100号", addresses.getmAddressList().get(0).address);
        addresses.clearDeafaultAddress();
        assertNull(addresses.getDefaultAddressInfo());

        // the local table keeps the list for a start with none in memory; clearing empties it
        addresses.mAddressInfoList = null;
        assertEquals(2, addresses.getAddressList().size());
        addresses.clearAddressList();
        assertNull(addresses.getAddressList());
    }

    @Test
    public void eachCoverageCheckSetsTheBranch() throws Exception {
        Places.inCity(1);
        AddressManager addresses = AddressManager_.getInstance_(Places.app());
        assertTrue(addresses.isCoverage(new LatLonPoint(IN_LAT, IN_LNG)));
        // Each covered point sets the cached branch to the branch it falls in: 11 for the first
        // point in city 1, 12 for a second point there.
        assertEquals(11, addresses.getmCachedBranchID());
        assertTrue(addresses.isCoverage(new LatLonPoint(39.98, 116.32)));
        assertEquals(12, addresses.getmCachedBranchID());
        // outside coverage (in the city, or in none): not covered, and no branch
        assertFalse(addresses.isCoverage(new LatLonPoint(OUT_LAT, OUT_LNG)));
        // An uncovered point resets the branch to 0, so the branch from an earlier check is not
        // kept.
        assertEquals(0, addresses.getmCachedBranchID());
        assertFalse(addresses.isCoverage(new LatLonPoint(23.13, 113.26)));
    }
}
