/*
 * Robolectric tests that reach the map location picker from HomeActivity_'s address title and
 * check how searching, dragging and saved addresses set the place home browses at. openMapFromHome
 * sets the device location and the geocoder's answer, builds home, clicks the title and waits
 * until the map centres on that location; it fills the three fields the tests then share. Places
 * helpers set the city, location and geocoder answers and read toasts and menus. Changing
 * NetworkConf's base URL makes the screen's server checks fail.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.Places.IN_LAT;
import static com.jalralor.snacks.fragment.Places.IN_LNG;
import static com.jalralor.snacks.fragment.Places.OUT_LAT;
import static com.jalralor.snacks.fragment.Places.OUT_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.interfaces.IPolygon;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.jalralor.libs.network.NetworkConf;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.AddressManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

/** Picking the browsing location on the map, from the home screen's address title. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Set by openMapFromHome; each test then works on this home title, map activity and map.
     */
    private TextView homeTitle;
    private Activity map;
    private AMap aMap;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /** In 北京, located at 三里屯: home's address title opens the map, which centres on the fix. */
    private void openMapFromHome() throws Exception {
        // Location and geocoder answer are set before home is built, so both are in place when
        // home and the map ask for them.
        Places.locateAt(IN_LAT, IN_LNG);
        Places.geocoderKnows(Places.place(IN_LAT, IN_LNG, "三里屯路", "太古里"));
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        homeTitle = home.getWindow().getDecorView().findViewById(R.id.select_address);
        homeTitle.performClick();
        map = Backend.nextActivity();
        assertEquals("选择地址", map.getTitle().toString());
        aMap = ((MapFragment) Places.content(map)).mapView.getMap();
        // Both coordinates must come within 1e-4 degrees of the located point within 5 s.
        assertTrue(Backend.waitFor(() -> Math.abs(aMap.getCameraPosition().target.latitude - IN_LAT) < 1e-4
                && Math.abs(aMap.getCameraPosition().target.longitude - IN_LNG) < 1e-4, 5000));
    }

    @Test
    public void searchPickAndConfirmSetsTheBrowsingLocation() throws Exception {
        Places.inCity(1);
        openMapFromHome();
        // 北京's two coverage areas are drawn; the fix lies in one of them
        assertTrue(Backend.waitFor(() -> Places.polygons(aMap).size() == 2, 3000));
        // ORs the contains test over both polygons, so the point must lie in at least one of them.
        boolean inOne = false;
        for (IPolygon p : Places.polygons(aMap)) {
            inOne |= p.contains(new LatLng(IN_LAT, IN_LNG));
        }
        assertTrue(inOne);

        // typed text is no address until a tip is picked
        AutoCompleteTextView input = map.findViewById(R.id.address_textView);
        input.setText("太古");
        Places.menu(map, "确定");
        assertEquals("地址无效", Places.toast());
        assertTrue(Backend.waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == 1, 3000));
        assertEquals("太古里", input.getAdapter().getItem(0));
        // The drop-down is shown and given 100 ms before row 0 is selected and completed, as a tap
        // on the tip would do.
        input.showDropDown();
        Backend.idle(100);
        input.setListSelection(0);
        input.performCompletion();
        TextView tip = map.findViewById(R.id.tip_textView);
        assertTrue(Backend.waitFor(() -> tip.isShown() && tip.getText().toString().equals("该地址在配送范围内"), 3000));

        // confirmed: the map closes, home browses at the picked place (its coverage branch)
        Places.menu(map, "确定");
        assertTrue(map.isFinishing());
        // Home's title takes the tip's name, and AddressManager's default point must match the
        // picked latitude within 1e-6; the cached branch must become 11.
        assertTrue(Backend.waitFor(() -> homeTitle.getText().toString().equals("太古里"), 3000));
        AddressManager addresses = AddressManager_.getInstance_(Places.app());
        assertEquals(IN_LAT, addresses.getDefaultPoint().getLatitude(), 1e-6);
        assertTrue(Backend.waitFor(() -> addresses.getmCachedBranchID() == 11, 3000));
    }

    @Test
    public void dragOutOfCoverageAskToCoverItAndRelocate() throws Exception {
        Places.inCity(1);
        openMapFromHome();
        TextView tip = map.findViewById(R.id.tip_textView);
        // A first check on the located point must report it inside coverage.
        map.findViewById(R.id.text_btn).performClick();
        assertTrue(Backend.waitFor(() -> tip.getText().toString().equals("该地址在配送范围内"), 3000));
        // dragged south, out of 三里屯店's area, where the geocoder names another place
        Places.geocoderKnows(Places.place(OUT_LAT, OUT_LNG, "左安路", "龙潭公园"));
        View mapView = map.findViewById(R.id.mapView);
        // Dragging the map view by 400 pixels in negative y must move the centre south of latitude
        // 39.91.
        Places.drag(mapView, 0, -400);
        assertTrue(aMap.getCameraPosition().target.latitude < 39.91);
        Backend.idle(300);
        // its check failing, the new point is not taken on the old point's answer
        NetworkConf.setBaseUrl(Backend.server().url() + "/gone");
        map.findViewById(R.id.text_btn).performClick();
        assertTrue(Backend.waitFor(() -> "网络异常，请稍后再试".equals(Places.toast()), 3000));
        Places.menu(map, "确定");
        assertFalse(map.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        NetworkConf.setBaseUrl(Backend.server().url());
        map.findViewById(R.id.text_btn).performClick();
        AutoCompleteTextView input = map.findViewById(R.id.address_textView);
        // After the check with the server back, the input holds the geocoder's two names joined:
        // 左安路 then 龙潭公园.
        assertEquals("左安路龙潭公园", input.getText().toString());
        assertTrue(Backend.waitFor(() -> tip.isShown() && tip.getText().toString().equals("该地址不在配送范围内"), 3000));

        // confirming offers the request to cover it, which the server takes
        Places.menu(map, "确定");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(map.isFinishing());
        // Tapping the request text must close the dialog and lead to the acknowledgement toast.
        Places.text(dialog.getWindow().getDecorView(), "朕要吃夜宵, 赶快覆盖这里").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Backend.waitFor(() -> "小夜猫已收到您的指令".equals(Places.toast()), 3000));

        // re-locating brings the map back to the device's fix
        map.findViewById(R.id.locationBtn).performClick();
        // Up to 8 s is allowed for the map to return to the located latitude.
        assertTrue(Backend.waitFor(() -> Math.abs(aMap.getCameraPosition().target.latitude - IN_LAT) < 1e-4, 8000));
    }

    @Test
    public void savedAddressesOfALoggedInUser() throws Exception {
        Places.inCity(1);
        String mobile = "13700110001";
        Backend.login(mobile);
        AddressManager addresses = AddressManager_.getInstance_(Places.app());
        // Three saved addresses: two in city 1, the later of them outside coverage, and one in
        // city 3.
        addresses.addAddressRemote(Places.address("李雷", mobile, 1, "工体北路8号", IN_LAT, IN_LNG));
        addresses.addAddressRemote(Places.address("李雷", mobile, 1, "左安路1号", OUT_LAT, OUT_LNG));
        addresses.addAddressRemote(Places.address("李雷", mobile, 3, "南山路100号", 30.26, 120.165));
        openMapFromHome();
        // the saved addresses of the current city (北京), newest first
        ListView list = map.findViewById(R.id.addressListView);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.isShown(), 3000));
        assertEquals(2, list.getAdapter().getCount());
        // Measuring and laying out the list creates its child rows, which getChildAt and
        // performItemClick need.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        // Row 0 holds the address saved last among the city-1 ones.
        assertEquals("左安路1号", ((TextView) list.getChildAt(0).findViewById(R.id.address_textView)).getText().toString());

        // one out of coverage is refused
        Places.geocoderKnows(Places.place(OUT_LAT, OUT_LNG, "左安路", "龙潭公园"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Backend.waitFor(() -> "不在配送范围内".equals(Places.toast()), 3000));
        assertFalse(map.isFinishing());
        // the geocoder failing, one inside is left with the network error, its dialog closed
        ShadowGeocoder.setIsPresent(false);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(Backend.waitFor(() -> "网络异常，请稍后再试".equals(Places.toast()), 3000));
        assertFalse(map.isFinishing());
        assertFalse(((MapFragment) Places.content(map)).mProgressDialog.isShowing());
        ShadowGeocoder.setIsPresent(true);
        // one inside becomes the browsing location under the geocoder's name for it
        Places.geocoderKnows(Places.place(IN_LAT, IN_LNG, "工人体育场北路", "工体"));
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(Backend.waitFor(map::isFinishing, 3000));
        // Home's title is the geocoder's two new names joined, not the saved address text.
        assertTrue(Backend.waitFor(() -> homeTitle.getText().toString().equals("工人体育场北路工体"), 3000));
    }
}
