/*
 * Robolectric tests of the location helper against the test backend. Each test sets what the
 * device reports, activates the helper, pumps the main looper until a location exists, then checks
 * what reaches the request fields and the screens. The backend starts once per class, and
 * FreshProcess.reset runs before the first test and after each one, so the helper singleton and
 * its static location begin empty every time.
 */
package com.jalralor.libs.amap;

import static com.jalralor.snacks.fragment.Places.IN_LAT;
import static com.jalralor.snacks.fragment.Places.IN_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jalralor.libs.network.NetworkConf;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.fragment.MapFragment;
import com.jalralor.snacks.fragment.Places;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device's location, started as the splash starts it: it feeds the requests, or its failure asks for an address. */
@RunWith(RobolectricTestRunner.class)
public class AMapLocationHelperTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        // Clears what this test left, including the activated helper, so the next test's activate
        // starts with no location.
        FreshProcess.reset();
    }

    @Test
    public void aFixGoesIntoEveryRequestWithItsCity() throws Exception {
        Places.inCity(1);
        Places.locateAt(IN_LAT, IN_LNG);
        Places.geocoderKnows(Places.place(IN_LAT, IN_LNG, "三里屯路", "太古里"));
        AMapLocationHelper.getInstance(Places.app()).activate();
        // activate reports its fix later. waitFor pumps the main looper in 100 ms steps until
        // getCurrentLocation is non-null, or until 3 s have passed.
        assertTrue(Backend.waitFor(() -> AMapLocationHelper.getCurrentLocation() != null, 3000));
        JSONObject common = NetworkConf.getCommonDataBuilder().buildCommonData();
        // buildCommonData supplies the fields every request shares, so a fix must appear there as
        // geoLat and geoLng. The 1e-9 tolerance absorbs the double's trip through JSON.
        assertEquals(IN_LAT, common.getDouble("geoLat"), 1e-9);
        assertEquals(IN_LNG, common.getDouble("geoLng"), 1e-9);
        assertEquals("010", AMapLocationHelper.getCurrentCityCode());
        assertEquals("北京市", AMapLocationHelper.getCurrentCityName());
    }

    @Test
    public void noFixMakesHomeAskForTheAddressOnTheMap() throws Exception {
        Places.inCity(1);
        AMapLocationHelper.getInstance(Places.app()).activate();
        // no provider has a fix: after one interval (5 s) a failure at 0,0
        assertTrue(Backend.waitFor(() -> AMapLocationHelper.getCurrentLocation() != null, 5000));
        // A failed fix still sets a current location, at 0,0, and requests carry that zero.
        assertEquals(0, NetworkConf.getCommonDataBuilder().buildCommonData().getDouble("geoLat"), 0);
        // Home is built only after the failure, so it reads the failed state as it starts and
        // shows the dialog then.
        Robolectric.buildActivity(HomeActivity_.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Places.text(dialog.getWindow().getDecorView(), "定位失败，请填写收货地址") != null);
        // Tapping the dialog's confirm text starts the map screen. That screen's fragment has
        // isSelectDefault set.
        Places.tap(Places.text(dialog.getWindow().getDecorView(), "知道了"));
        Activity map = Places.next();
        assertTrue(((MapFragment) Places.content(map)).isSelectDefault);
    }
}
