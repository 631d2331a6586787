/*
 * Checks the old shop detail screen for shop 202 in Shanghai against the test backend, with one
 * logged-in user, in a single test whose steps build on each other. Each step acts through a view
 * and then checks both the screen and the server. The favourite is read back from /shop_detail and
 * the dial count from /counter. The server stays up for the whole class, and FreshProcess.reset
 * runs once before the class and again after each test.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.RestaurantCategoryFragmentTest;
import com.jalralor.snacks.view.ShopDetailMapView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Old shop detail: shown from the server, favourite toggle, dial (counted), share, map. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {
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
    public void favouriteDialShareAndMap() throws Exception {
        RestaurantCategoryFragmentTest.chooseShanghai();
        Backend.login("13700140001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity_.class)
                .putExtra(ShopDetailActivity.EXTRA_SHOP_ID, 202L).putExtra(ShopDetailActivity.EXTRA_SHOP_NAME, "川味火锅");
        ShopDetailActivity_ detail = Robolectric.buildActivity(ShopDetailActivity_.class, intent).setup().get();
        // The screen fills asynchronously, so both the loaded shop info and a line of the shop's
        // description must appear within five seconds.
        assertTrue(Backend.waitFor(() -> detail.mShopInfo != null && text(detail).contains("正宗重庆牛油锅底"), 5000));
        assertTrue(text(detail).contains("毛肚、鸭肠、黄喉") && text(detail).contains("徐汇区天钥桥路200号"));
        TextView collect = detail.findViewById(R.id.collectText);
        assertEquals("收藏", collect.getText().toString());

        // favourite: the server keeps it, the button says so
        detail.findViewById(R.id.collectView).performClick();
        // The label changes only after the server replies, so the test polls for it.
        assertTrue(Backend.waitFor(() -> "已收藏".equals(collect.getText().toString()), 5000));
        // Asks the server directly rather than the screen, so the favourite is known to be stored.
        assertTrue(new Request().path("/shop_detail").param("shopId", 202).parseAs(
                com.jalralor.snacks.entity.ShopInfo.class).isFav);

        // dial: the dialer opens with the number and the server counts the call
        int before = count();
        detail.findViewById(R.id.callView).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // The tap opens the dialer with ACTION_DIAL and the shop's number as a tel: URI; it does
        // not place a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-60000002", dial.getDataString());
        Backend.idle(500);
        // count() itself posts a count. So if the value read before the tap is 5, the tap adds one
        // and the second count() adds another, giving 7, which is before + 2.
        assertEquals(before + 2, count());

        // share: the server's share content is there, so no "没有分享内容"
        detail.getWindow().getDecorView().findViewById(R.id.menu_text).performClick();
        Backend.idle(200);
        // No toast at all also passes; the check fails only on the no-share-content toast.
        assertTrue(ShadowToast.getLatestToast() == null || !RestaurantCategoryFragmentTest.texts(
                ShadowToast.getLatestToast().getView()).contains("没有分享内容"));

        // map: a tap opens MapActivity at the shop
        ShopDetailMapView map = RestaurantCategoryFragmentTest.find(detail.getWindow().getDecorView(), ShopDetailMapView.class);
        // The map view is found by its class anywhere under the decor view.
        assertNotNull(map);
        map.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        // The coordinates travel as float extras, and the 0.0001 tolerance absorbs float rounding.
        assertEquals(31.195f, open.getFloatExtra(MapActivity.EXTRA_LATITUDE, 0), 0.0001f);
        assertEquals(121.437f, open.getFloatExtra(MapActivity.EXTRA_LONGITUDE, 0), 0.0001f);
        assertEquals("川味火锅", open.getStringExtra(MapActivity.EXTRA_TITLE));
    }

    private static String text(ShopDetailActivity activity) {
        return RestaurantCategoryFragmentTest.texts(activity.getWindow().getDecorView());
    }

    /** The server's dial count of shop 202 after one more count. */
    private static int count() throws Exception {
        // Each call posts one tel action for shop 202 and returns the new total from the reply's
        // JSON count field, so calling it changes the count it reads.
        Object reply = new Request().path("/counter").param("id", 202).param("action", "tel").param("type", "shop").post();
        return new org.json.JSONObject(reply.toString()).getInt("count");
    }
}
