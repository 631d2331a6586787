/*
 * Exercises how the home screen reacts to where the device is: the address in its bar, the tip
 * when no branch covers the spot, the switch-city and not-covered dialogs, the locate-failed
 * dialog, and the bar's entries to the map, profile and drawer. Each test first stores a returning
 * user's city with choose, then fakes a GPS fix and a geocoder answer with locate. Only then does
 * it open home through the splash, because the splash is what starts locating. Dialog checks go
 * through dialog(), which accepts only the latest showing dialog that has a dialog_message view.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PlatformGeocoder;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.event.LocateFailEvent;
import com.jalralor.snacks.fragment.HomeFragment_;
import com.jalralor.snacks.fragment.MapFragment_;
import com.jalralor.snacks.fragment.UserProfileFragment_;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

/** The home shell: address title, coverage tip, city dialogs, locate-failed, profile/map/drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /** A returning user in the given city. */
    public static void choose(Context app, long cityId) throws Exception {
        // Marking the guide as shown makes the splash go to home instead of the guide.
        new LocalInfoPref_(app).guideShown().put(true);
        CityManager cities = CityManager_.getInstance_(app);
        // Only a city present in CityManager's list is saved; an id not in the list leaves the
        // current city as it was.
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == cityId) {
                cities.saveCurrentCityInfo(city);
            }
        }
    }

    /** The device's fix, and the place the geocoder names there. */
    public static void locate(Application app, double lat, double lng, String city, String code, String line) {
        // The fine-location permission and an enabled GPS provider are set before the fix is
        // simulated, so the app's location requests can be answered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        Address place = new Address(Locale.CHINA);
        place.setLocality(city);
        place.setAddressLine(0, line);
        Bundle extras = new Bundle();
        // The city code is carried in the address extras under the "citycode" key, since Address
        // has no field for it.
        extras.putString("citycode", code);
        place.setExtras(extras);
        // Registers this single address as the answer of the geocoder the app uses.
        shadowOf(PlatformGeocoder.get(app)).setFromLocation(Collections.singletonList(place));
    }

    /** From the splash (which starts locating) to the home it opens. */
    public static HomeActivity_ home() throws Exception {
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        assertTrue(Backend.waitFor(() -> welcome.findViewById(R.id.add_image).getVisibility() == View.VISIBLE, 10000));
        welcome.findViewById(R.id.skip_textView).performClick();
        Backend.idle(200);
        // The cast fails the test if the splash started anything other than the home.
        return (HomeActivity_) Backend.nextActivity();
    }

    private Intent next() {
        // Pops the application's queue of started intents, returning null once it is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when nothing is showing and when the latest dialog lacks
        // dialog_message, so assertNull(dialog()) means no message dialog is up.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_message) != null ? dialog : null;
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void addressTitleCoverageTipAndEntries() throws Exception {
        choose(app, 1);
        // in 北京, outside both branches' areas
        locate(app, 40.2, 116.6, "北京市", "010", "顺义区府前街1号");
        HomeActivity_ home = home();
        View bar = home.getWindow().getDecorView();
        View tip = home.findViewById(R.id.address_tip);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof HomeFragment_);
        // The tip appears only after locating and the coverage check finish, so it is awaited
        // before the bar's title is read.
        assertTrue(Backend.waitFor(() -> tip.getVisibility() == View.VISIBLE, 10000));
        TextView title = bar.findViewById(R.id.select_address);
        assertEquals("顺义区府前街1号", title.getText().toString());
        assertNull(dialog());
        // Draining the queue here means each next() below sees only the intent started by the
        // click just before it.
        while (next() != null) {
            // the splash's own starts
        }

        // the tip's "select address" → the map, picking the default address
        tip.findViewById(R.id.select_address_btn).performClick();
        // The tip hides itself as soon as its button is used.
        assertEquals(View.GONE, tip.getVisibility());
        Intent map = next();
        assertEquals(MapFragment_.class.getName(), map.getStringExtra("fragment_class"));
        // The map is opened with isSelectDefault set to true in its fragment arguments.
        assertTrue(map.getBundleExtra("fragment_args").getBoolean("isSelectDefault"));
        // the address title → the same map; the profile icon → the profile; the menu → the drawer
        title.performClick();
        assertEquals(MapFragment_.class.getName(), next().getStringExtra("fragment_class"));
        bar.findViewById(R.id.menu_item_main_ImageView).performClick();
        assertEquals(UserProfileFragment_.class.getName(), next().getStringExtra("fragment_class"));
        bar.findViewById(R.id.menuImageView).performClick();
        // The drawer is started for a result, so it is read from the activity's own shadow rather
        // than from the application queue that next() pops.
        assertEquals(DrawerActivity_.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent
                .getComponent().getClassName());
    }

    @Test
    public void locatedInAnotherServedCityOffersTheSwitch() throws Exception {
        choose(app, 1);
        // Loading tag 2's dishes makes dish 1001 available, so the cart holds one item before the
        // switch.
        DishManager_.getInstance_(app).getDishListByTagId(2, 0);
        PlaceOrderManager_.getInstance_(app).addDish(1001);
        locate(app, 30.26, 120.165, "杭州市", "0571", "西湖区南山路100号");
        HomeActivity_ home = home();
        assertTrue(Backend.waitFor(() -> dialog() != null, 10000));
        Dialog dialog = dialog();
        assertEquals("你在［杭州市］,是否要切换到［杭州市]", text(dialog));
        // covered by 西湖店, so no tip
        assertEquals(View.GONE, home.findViewById(R.id.address_tip).getVisibility());
        while (next() != null) {
            // the splash's own starts
        }
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the switch makes city 3 current, empties the cart from 1 item to 0, and
        // starts a new home while finishing this one.
        assertEquals(3, CityManager_.getInstance_(app).getCurrentCityId());
        assertEquals(0, PlaceOrderManager_.getInstance_(app).getTotalCount());
        assertEquals(HomeActivity_.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void notCoveredCityWarnsOncePerProcess() throws Exception {
        choose(app, 1);
        locate(app, 23.13, 113.26, "广州市", "020", "天河路1号");
        home();
        assertTrue(Backend.waitFor(() -> dialog() != null, 10000));
        Dialog dialog = dialog();
        assertEquals("呜～你所在城市我们未覆盖，小夜猫会尽快覆盖", text(dialog));
        // Confirming the not-covered warning only closes it; the current city stays 1.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, CityManager_.getInstance_(app).getCurrentCityId());
        // the next home of this process does not warn again
        HomeActivity_ again = home();
        TextView title = again.getWindow().getDecorView().findViewById(R.id.select_address);
        // The second home's title reaching the located line shows that locating finished; the
        // extra 300 ms idle gives any warning time to appear before the assertion that none did.
        assertTrue(Backend.waitFor(() -> "天河路1号".equals(title.getText().toString()), 10000));
        Backend.idle(300);
        assertNull(dialog());
        // Unlike after a city switch, this home is not finishing.
        assertFalse(again.isFinishing());
    }

    @Test
    public void locateFailedLeadsToTheMapUnlessAnAddressIsCached() throws Exception {
        choose(app, 1);
        // no fix on the device: the app's own locating reports the failure once home is open
        HomeActivity_ home = home();
        assertTrue(Backend.waitFor(() -> dialog() != null, 10000));
        Dialog dialog = dialog();
        assertEquals("定位失败，请填写收货地址", text(dialog));
        while (next() != null) {
            // the splash's own starts
        }
        // Confirming the locate-failed dialog opens the map with isSelectDefault, the same as the
        // tip's button.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        Intent map = next();
        assertEquals(MapFragment_.class.getName(), map.getStringExtra("fragment_class"));
        assertTrue(map.getBundleExtra("fragment_args").getBoolean("isSelectDefault"));

        // with a located address cached, a failed fix is not reported
        home.mAddressManager.saveLocationToCache("朝阳区三里屯路19号", 39.933, 116.455);
        EventBusUtils.post(new LocateFailEvent());
        assertNull(dialog());
    }
}
