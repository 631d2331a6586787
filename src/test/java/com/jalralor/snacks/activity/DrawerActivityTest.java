/*
 * Robolectric tests that build HomeActivity_ for a chosen city, open the drawer from its menu icon
 * and check what each drawer item does to the drawer and to the home. Each item click finishes the
 * drawer, so openDrawer is called again before the next item; it turns the intent the home started
 * for a result into a live DrawerActivity_. The city and the home's type extra decide whether the
 * online-order item shows: city 1 with type 2 shows it, while city 2 with type 3 hides it.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.ChooseCityFragment_;
import com.jalralor.snacks.fragment.RestaurantCategoryFragment_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer opened from the home's menu icon: the city, and its items as the home handles them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the class before any test; FreshProcess.reset runs here and again after every
     * test, so each test starts from the same state.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Clicks the menu icon on the home's decor view, then takes the intent the home started for a
     * result. getNextStartedActivityForResult removes that intent, so each call sees only the
     * start caused by its own click. Building the drawer from that intent gives it the extras the
     * home sent.
     */
    private DrawerActivity_ openDrawer(HomeActivity_ home) {
        home.getWindow().getDecorView().findViewById(R.id.menuImageView).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DrawerActivity_.class, intent).setup().get();
    }

    @Test
    public void orderOnlineRestartsTheHomeOfTheCity() throws Exception {
        HomeActivityTest.choose(app, 1);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity_.intent(app).type(2).shouldShowAd(true).get()).setup().get();
        DrawerActivity_ drawer = openDrawer(home);
        assertEquals("北京", ((TextView) drawer.findViewById(R.id.item_choose_city)).getText().toString());
        // the drawer's texts get the app's font
        assertTrue((((TextView) drawer.findViewById(R.id.item_home)).getPaintFlags() & Paint.SUBPIXEL_TEXT_FLAG) != 0);
        View orderOnline = drawer.findViewById(R.id.item_order_online);
        assertEquals(View.VISIBLE, orderOnline.getVisibility());

        // items the home does not handle close the drawer only
        drawer.findViewById(R.id.item_home).performClick();
        assertTrue(drawer.isFinishing());
        assertFalse(home.isFinishing());

        // 外卖 shows the restaurant categories on this home
        drawer = openDrawer(home);
        assertEquals(View.GONE, drawer.findViewById(R.id.item_order).getVisibility());
        drawer.findViewById(R.id.item_order_take).performClick();
        assertTrue(drawer.isFinishing());
        // Runs the work posted to the main looper, so the home's fragment change is done before
        // frag_container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frag_container)
                instanceof RestaurantCategoryFragment_);

        // the city opens the city list
        drawer = openDrawer(home);
        drawer.findViewById(R.id.item_choose_city).performClick();
        assertTrue(drawer.isFinishing());
        // The city list is a separate activity; Backend.nextActivity hands it over as a live
        // activity whose first fragment must be ChooseCityFragment_.
        FragmentActivity cities = (FragmentActivity) Backend.nextActivity();
        assertTrue(cities.getSupportFragmentManager().getFragments().get(0) instanceof ChooseCityFragment_);

        drawer = openDrawer(home);
        drawer.findViewById(R.id.item_order_online).performClick();
        assertTrue(drawer.isFinishing());
        // Online ordering finishes the home as well and starts HomeActivity_ again with
        // FLAG_ACTIVITY_CLEAR_TOP, read from the application's started-activity queue rather than
        // the drawer's.
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void noOrderOnlineWithoutDelivery() throws Exception {
        HomeActivityTest.choose(app, 2);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity_.intent(app).type(3).get()).setup().get();
        DrawerActivity_ drawer = openDrawer(home);
        assertEquals("上海", ((TextView) drawer.findViewById(R.id.item_choose_city)).getText().toString());
        // City 2 (上海) with type 3 hides the online-order item, and the close icon still finishes
        // the drawer.
        assertEquals(View.GONE, drawer.findViewById(R.id.item_order_online).getVisibility());
        drawer.findViewById(R.id.cacel_order_imageView).performClick();
        assertTrue(drawer.isFinishing());
    }
}
