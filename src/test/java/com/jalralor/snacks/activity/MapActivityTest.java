/*
 * Checks the shop map screen. A GPS fix is simulated and fed through AMapLocationHelper, then the
 * screen is opened with the shop's coordinates, title and address. The driving route's markers and
 * the camera are then inspected. Finally the navigate item is clicked twice: first with no app
 * that handles geo: intents, then after one is registered. The fix has to reach AMapLocationHelper
 * before the activity starts, because the geo: URI checked at the end begins at it.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.maps2d.model.Marker;
import com.jalralor.libs.amap.AMapLocationHelper;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.RestaurantCategoryFragmentTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The route from where the user is to a shop on the map, and hand-over to a navigation app. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void driveRouteAndGeoNavigation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the device is at 人民广场
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // activate starts the helper's location updates; the wait confirms that getCurrentLocation
        // holds this fix, compared exactly at 31.2304.
        AMapLocationHelper.getInstance(app).activate();
        assertTrue(Backend.waitFor(() -> AMapLocationHelper.getCurrentLocation() != null
                && AMapLocationHelper.getCurrentLocation().getLatitude() == 31.2304, 3000));

        // The shop's coordinates travel as floats; the geo: URI below expects them printed as
        // 31.229 and 121.48.
        Intent intent = new Intent(app, MapActivity.class).putExtra(MapActivity.EXTRA_LATITUDE, 31.229f)
                .putExtra(MapActivity.EXTRA_LONGITUDE, 121.48f).putExtra(MapActivity.EXTRA_TITLE, "老地方烧烤")
                .putExtra(MapActivity.EXTRA_ADDRESS, "黄浦区云南南路100号");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertEquals("老地方烧烤", map.getTitle().toString());
        // the driving route: start and end marked, the end labelled with the shop, the camera over it
        assertTrue(Backend.waitFor(() -> map.aMap.getMapScreenMarkers().size() == 2, 3000));
        Marker end = null;
        for (Marker m : map.aMap.getMapScreenMarkers()) {
            // Keeps the last marker titled with the shop's name; end stays null if no marker
            // matches.
            end = "老地方烧烤".equals(m.getTitle()) ? m : end;
        }
        assertNotNull(end);
        assertEquals("黄浦区云南南路100号", end.getSnippet());
        // The 0.0001 tolerance absorbs the widening of 121.48f to a double.
        assertEquals(121.48, end.getPosition().longitude, 0.0001);
        assertTrue(end.isInfoWindowShown());
        double camLat = map.aMap.getCameraPosition().target.latitude;
        // The camera latitude must lie between 31.228 and 31.231, a band that holds both the fix
        // at 31.2304 and the shop at 31.229.
        assertTrue("camera at " + camLat, camLat > 31.228 && camLat < 31.231);

        // 导航 with no map app: a hint; with one: the geo: intent from here to the shop
        View navigate = map.getWindow().getDecorView().findViewById(R.id.menu_text);
        navigate.performClick();
        Backend.idle(100);
        // With no app able to handle the intent, navigating shows the install-a-map-app toast and
        // starts nothing.
        assertTrue(RestaurantCategoryFragmentTest.texts(ShadowToast.getLatestToast().getView()).contains("请先安装地图软件"));
        assertEquals(null, shadowOf(map).getNextStartedActivity());
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Navigate");
        // Registers an activity with a VIEW/DEFAULT filter for the geo scheme, so the package
        // manager can resolve the navigation intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        navigate.performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The URI starts at the device fix, then puts the shop's coordinates and title in the q
        // part, with zoom 16.
        assertEquals("geo:31.2304,121.4737?q=31.229,121.48(老地方烧烤)&z=16", started.getDataString());
    }
}
