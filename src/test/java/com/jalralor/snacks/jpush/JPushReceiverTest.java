/*
 * Checks the push setup and the handling of opened push notifications. open broadcasts a
 * notification-opened intent with a JSON extra, lets the app idle, and gathers the screens
 * started, in start order. names turns each started intent into a short string of screen, fragment
 * and extras, and the test compares those strings. The test first reads back the alias and tags
 * registered at start, then opens order, coupon-list, unknown-type, empty and news pushes. Last,
 * it opens the news page itself.
 */
package com.jalralor.snacks.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.UDID;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.Hosts;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Rule
    public final Hosts hosts = new Hosts();

    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    /** Delivers an opened notification as JPush does; returns the screens started, first first. */
    public static List<Intent> open(String extra) throws Exception {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.addCategory(App.get().getPackageName());
        opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        App.get().sendBroadcast(opened);
        Backend.idle(100);
        List<Intent> started = new ArrayList<>();
        // Each call returns the most recent start first, so inserting at index 0 puts the list
        // back in start order.
        for (Intent i; (i = shadowOf(App.get()).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        return started;
    }

    /** "Screen" or "FragmentHostActivity/Fragment_", each with the extras it is opened with. */
    public static List<String> names(List<Intent> screens) {
        List<String> names = new ArrayList<>();
        for (Intent i : screens) {
            // Removing everything up to the last dot leaves the simple class name, e.g.
            // FragmentHostActivity.
            String name = i.getComponent().getShortClassName().replaceAll(".*\\.", "");
            String fragment = i.getStringExtra("fragment_class");
            if (fragment != null) {
                // A Bundle prints as Bundle[{key=value}], which the expected strings spell out; a
                // fragment opened with no args shows Bundle[{}].
                name += "/" + fragment.replaceAll(".*\\.", "") + i.getBundleExtra("fragment_args");
            } else if (i.getExtras() != null) {
                name += i.getExtras();
            }
            names.add(name);
        }
        return names;
    }

    @Test
    public void tagsAreSetAtStartAndOpenedNotificationsOpenTheirScreens() throws Exception {
        final Object[] kept = new Object[2];
        // The callback captures the alias and tags it reports; the checks expect the device id and
        // the tags set at start.
        JPushInterface.setAliasAndTags(App.get(), null, null, (code, alias, tags) -> {
            kept[0] = alias;
            kept[1] = tags;
        });
        Backend.idle(100);
        assertEquals(UDID.get(), kept[0]);
        assertTrue(((Set<?>) kept[1]).containsAll(
                Arrays.asList("yexiao_start_tag", "version_1_0_0",
                "cityId_" + CityManager_.getInstance_(App.get()).getCurrentCityId())));

        // each opened push is handled once, by the current receiver
        assertEquals(Arrays.asList("HomeActivity_", "FragmentHostActivity/OrderListFragment_Bundle[{}]",
                "FragmentHostActivity/OrderDetailFragment_Bundle[{orderNo=N1}]"),
                names(open("{\"type\":\"order\",\"orderNo\":\"N1\"}")));
        assertTrue(names(open("{\"type\":\"couponList\"}")).contains(
                "FragmentHostActivity/CouponListFragment_Bundle[{isSelectCoupon=false}]"));
        // An unknown push type starts exactly one screen.
        assertEquals(1, open("{\"type\":\"other\"}").size());
        // An empty extra still opens the home screen, with type=2.
        assertTrue(names(open("{}")).contains("HomeActivity_Bundle[{type=2}]"));

        List<Intent> news = open("{\"type\":\"news\",\"newsId\":5,\"title\":\"夜宵节\",\"url\":\"http://h5.shop.example/5\"}");
        assertTrue(names(news).contains("FragmentHostActivity/MessageListFragment_Bundle[{}]"));
        // The page is picked out by its fragment class. If no intent matches, pageIntent stays
        // null and hosts.open receives null.
        Intent pageIntent = null;
        for (Intent i : news) {
            if (WebFragment_.class.getName().equals(i.getStringExtra("fragment_class"))) {
                pageIntent = i;
            }
        }
        Activity page = hosts.open(pageIntent);
        assertEquals("夜宵节", page.getTitle().toString());
        // Opening the news page stores the negated news id as the new message id: -5 for id 5.
        assertEquals("-5", new LocalInfoPref_(App.get()).newMessageId().get());
    }
}
