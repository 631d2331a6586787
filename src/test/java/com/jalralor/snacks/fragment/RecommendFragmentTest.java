/*
 * Robolectric test of the recommended tab inside `HomeActivity_`, run against the local backend.
 * After `HomeActivityTest.choose` prepares the app, it builds the home screen with type 2 and
 * waits for three banner cells and two recommended groups. It then checks their labels, the two
 * kinds of "more" link, adding a grid dish to the cart, and the three kinds of banner entry.
 * Finally it checks how a reused grid cell is rebound. Started activities are read back as intents
 * from the shadow application.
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
import android.widget.GridView;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.DishDetailActivity;
import com.jalralor.snacks.activity.HomeActivityTest;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.view.item.RecomendTagItemView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommended tab: its banner entries, the recommended groups and their "more" links. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {
    /**
     * This is the application the home screen is built with, so the activities it starts are
     * recorded on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        // Resets process state after each test so it does not carry over to other tests.
        FreshProcess.reset();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String name(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerGroupsAndMore() throws Exception {
        HomeActivityTest.choose(app, 1);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity_.intent(app).type(2).get()).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Checks for null first because the tag layout is not there until the recommendations have
        // loaded; the wait allows up to 10000 ms.
        assertTrue(Backend.waitFor(() -> home.findViewById(R.id.tagLinearLayout) != null
                && ((ViewGroup) home.findViewById(R.id.tagLinearLayout)).getChildCount() == 2
                && ((GridView) home.findViewById(R.id.menuGridView)).getChildCount() == 3, 10000));
        GridView banner = home.findViewById(R.id.menuGridView);
        ViewGroup groups = home.findViewById(R.id.tagLinearLayout);
        assertEquals("夜宵狂欢节", name(banner.getChildAt(0), R.id.name));
        assertEquals("烧烤双人套餐", name(banner.getChildAt(2), R.id.name));

        // the groups: 人气烧烤 (more → its tag) and 小龙虾专场 (more → its page)
        RecomendTagItemView bbq = (RecomendTagItemView) groups.getChildAt(0);
        RecomendTagItemView crayfish = (RecomendTagItemView) groups.getChildAt(1);
        assertEquals("人气烧烤", name(bbq, R.id.menuNameTextView));
        assertEquals(3, bbq.getAdapter().getCount());
        assertEquals("烤鸡翅(4只)", bbq.getAdapter().getItem(1).dishName);
        assertEquals("小龙虾专场", name(crayfish, R.id.menuNameTextView));
        bbq.findViewById(R.id.moreLinearLayout).performClick();
        // The barbecue group's "more" link switches the pager to page 1 and starts no activity.
        assertEquals(1, pager.getCurrentItem());
        crayfish.findViewById(R.id.moreLinearLayout).performClick();
        Intent web = next();
        // The crayfish link starts a host activity that names `WebFragment_` in "fragment_class"
        // and carries the page URL in the "fragment_args" bundle.
        assertEquals(WebFragment_.class.getName(), web.getStringExtra("fragment_class"));
        assertEquals(Backend.server().url() + "/h5/crayfish", web.getBundleExtra("fragment_args").getString("url"));

        // a grid dish goes into the cart
        bbq.getGridView().getChildAt(0).findViewById(R.id.item_dish_add_Button).performClick();
        // Dish 1001 is the first barbecue grid item, so one add button click gives it a cart count
        // of 1.
        assertEquals(1, PlaceOrderManager_.getInstance_(app).getDishCount(1001));

        // banner entries: a page, a tag, a dish fetched afresh for its detail
        banner.performItemClick(banner.getChildAt(0), 0, 0);
        assertEquals(Backend.server().url() + "/h5/festival",
                next().getBundleExtra("fragment_args").getString("url"));
        banner.performItemClick(banner.getChildAt(1), 1, 0);
        assertEquals(2, pager.getCurrentItem());
        banner.performItemClick(banner.getChildAt(2), 2, 0);
        // A one-element array lets the lambda store the intent, because a lambda can only capture
        // effectively final locals.
        Intent[] detail = new Intent[1];
        // The dish banner entry fetches the dish before the detail starts, so the test polls for
        // the intent. The result must be a package dish (1009) with three items.
        assertTrue(Backend.waitFor(() -> (detail[0] = next()) != null, 10000));
        DishInfo combo = (DishInfo) detail[0].getSerializableExtra(DishDetailActivity.EXTRA_DISH);
        assertEquals(1009, combo.dishId);
        assertEquals(3, combo.packageItems.size());

        // a cell rebound from a coming-soon dish to a sold-out one shows only sold out
        DishInfo dish = bbq.getAdapter().getItem(0);
        View cell = bbq.getGridView().getChildAt(0);
        // The cell is first bound as coming soon and then rebound as sold out. This checks that
        // the second binding hides the coming-soon label the first one showed.
        dish.isComingSoon = 1;
        bbq.getAdapter().getView(0, cell, bbq.getGridView());
        dish.isComingSoon = 0;
        dish.remainder = 0;
        bbq.getAdapter().getView(0, cell, bbq.getGridView());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.soldOutTextView).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.comingSoonTextView).getVisibility());
    }
}
