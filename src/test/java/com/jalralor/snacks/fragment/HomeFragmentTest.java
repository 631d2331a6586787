/*
 * Runs the home activity against the backend and checks its two parts. The first is the tag pager
 * with its chip panel, NextPageEvent handling and the cart badge. The second is the open-time cat
 * and the not-open overlay at fixed times of day. The clock is set on the backend through clockAt,
 * not on the device. The clock goes back to system UTC and FreshProcess is reset after each test,
 * so a fixed time or singleton state never leaks into the next test.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivityTest;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.event.NextPageEvent;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/** The delivery home: tag tabs and chips, the cart badge, and the open-time cat and overlay. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        // Resetting before the first test too means the class does not inherit process state from
        // an earlier test class.
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        Backend.server().setClock(Clock.systemUTC());
        FreshProcess.reset();
    }

    /** The stand-in's clock at the given time of day in 北京. */
    private static void clockAt(int hour, int minute) {
        // The time is built in Asia/Shanghai and turned into an instant, so 12:30 here is 12:30
        // Beijing time whatever zone the fixed clock reports in.
        ZonedDateTime at = ZonedDateTime.of(2024, 5, 20, hour, minute, 0, 0, ZoneId.of("Asia/Shanghai"));
        Backend.server().setClock(Clock.fixed(at.toInstant(), ZoneOffset.UTC));
    }

    private static int imageRes(ImageView view) {
        // Compares drawables by the resource id Robolectric records at creation, since the bitmaps
        // themselves cannot be told apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tagTabsChipsAndCartBadge() throws Exception {
        HomeActivityTest.choose(app, 1);
        HomeActivity_ home = HomeActivityTest.home();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The pager's adapter is set only after the tags load, so the test waits up to ten seconds
        // before reading titles.
        assertTrue(Backend.waitFor(() -> pager.getAdapter() != null, 10000));
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(pager.getAdapter().getPageTitle(i)).append(' ');
        }
        // Five tabs: the recommend page first, then one per tag; the trailing space comes from the
        // loop appending one after each title.
        assertEquals("为你推荐 烧烤 小龙虾 主食 饮料 ", tabs.toString());
        HomeFragment_ fragment = (HomeFragment_) home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        // Tab 0 is a RecommendFragment_, while tag tabs such as tab 1 are DishListFragment_ pages.
        assertTrue(fragment.adapter.getItem(0) instanceof RecommendFragment_);
        assertTrue(fragment.adapter.getItem(1) instanceof DishListFragment_);

        // the tag panel: one chip a tag; a chip turns to its tab and closes the panel
        home.findViewById(R.id.menuRelativelayout).performClick();
        View panel = home.findViewById(R.id.shapeView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup chips = home.findViewById(R.id.containerLayout);
        // One chip per tab gives five chips; clicking the third (index 2) selects pager page 2 and
        // hides the panel.
        assertEquals(5, chips.getChildCount());
        chips.getChildAt(2).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(2, pager.getCurrentItem());

        // "next page", a named tag, a removed tag
        EventBusUtils.post(new NextPageEvent());
        // A NextPageEvent with no argument moves one page on, here from 2 to 3.
        assertEquals(3, pager.getCurrentItem());
        EventBusUtils.post(new NextPageEvent(2));
        // The argument is a tag id, not a page index: tag 2 maps to page 1 here, so the pager
        // moves back from 3 to 1.
        assertEquals(1, pager.getCurrentItem());
        EventBusUtils.post(new NextPageEvent(99));
        // Tag 99 is not among the loaded tags. After a short idle the page stays at 1, and the
        // latest toast, read from its custom view, says the category was removed.
        Backend.idle(200);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("该分类已下架", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.ToastTextView)).getText().toString());

        // the cart badge follows the cart
        TextView badge = home.findViewById(R.id.menu_item_main_TextView);
        assertEquals("", badge.getText().toString());
        // Dishes for tag 5 are loaded first, then 1010 is added twice and 1012 once. The badge,
        // empty before, then shows the total count: 2 + 1 = 3.
        DishManager_.getInstance_(app).getDishListByTagId(5, 0);
        PlaceOrderManager_.getInstance_(app).addDish(1010, 2);
        PlaceOrderManager_.getInstance_(app).addDish(1012);
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void openTimeCatAndClosedOverlay() throws Exception {
        HomeActivityTest.choose(app, 1);
        // 12:30, open: the open cat and the time to closing, no overlay
        clockAt(12, 30);
        HomeActivity_ home = HomeActivityTest.home();
        ImageView cat = home.findViewById(R.id.cat_imageView);
        TextView time = home.findViewById(R.id.time_textView);
        // The time text is filled asynchronously after the open-time info arrives, so the test
        // waits for it before checking the cat.
        assertTrue(Backend.waitFor(() -> time.getText().length() > 0, 10000));
        assertEquals(View.VISIBLE, cat.getVisibility());
        assertEquals(R.drawable.open_cat, imageRes(cat));
        // At 12:30 the shop is open: the open cat shows, the countdown is in whole hours, and the
        // overlay stays hidden.
        assertEquals("距离打烊还有15小时", time.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.advertRootView).getVisibility());

        // 05:30, closed and not taking orders: the closed cat and the not-open overlay, whose
        // image opens its page and whose button closes it
        clockAt(5, 30);
        // A new home is built after each clock change, because an existing screen keeps the state
        // it read when it started.
        home = HomeActivityTest.home();
        View overlay = home.findViewById(R.id.advertRootView);
        ImageView closedCat = home.findViewById(R.id.cat_imageView);
        assertTrue(Backend.waitFor(() -> overlay.getVisibility() == View.VISIBLE, 10000));
        assertEquals(R.drawable.close_cat, imageRes(closedCat));
        TextView overlayTime = home.findViewById(R.id.advertTimeTextView);
        assertTrue(Backend.waitFor(() -> overlayTime.getText().length() > 0, 10000));
        // At 05:30 orders are not yet taken, so the overlay counts whole hours until order taking
        // starts.
        assertEquals("距离开始接单还有3小时", overlayTime.getText().toString());
        // Drains the intents the splash started so that the next read returns only the intent from
        // the overlay image click.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash's own starts
        }
        home.findViewById(R.id.advertImageView).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebFragment_.class.getName(), web.getStringExtra("fragment_class"));
        // The overlay image opens WebFragment_ through the host intent, with the backend's
        // "/h5/not_open" page as its url argument.
        assertEquals(Backend.server().url() + "/h5/not_open", web.getBundleExtra("fragment_args").getString("url"));
        home.findViewById(R.id.reservetImageView).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // 09:30, taking orders before delivery starts: the open cat; without the ad (the home
        // reopened from the drawer) no overlay although not yet open
        clockAt(9, 30);
        // Built directly with type 3 instead of through choose, so the overlay's ad is not shown:
        // the open cat shows at 09:30 and the overlay stays hidden.
        HomeActivity_ early = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity_.intent(app).type(3).get()).setup().get();
        ImageView earlyCat = early.findViewById(R.id.cat_imageView);
        assertTrue(Backend.waitFor(() -> earlyCat.getVisibility() == View.VISIBLE, 10000));
        assertEquals(R.drawable.open_cat, imageRes(earlyCat));
        assertEquals(View.GONE, early.findViewById(R.id.advertRootView).getVisibility());
    }
}
