/*
 * Robolectric tests of changing city from the delivery home. cityListFromHome prepares a city-1
 * home with a minimum order of 20 and one dish in the cart, opens the city list through the drawer
 * event and waits for its three rows. pick clicks a row with the list's header rows counted in.
 * One test switches to a city without delivery and follows the restart into its home. The other
 * makes the server unreachable during the switch and checks what stays and what is dropped.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.jalralor.libs.network.NetworkConf;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivityTest;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.event.OnDrawerSelectEvent;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing city from the home: what is dropped, and which home comes back. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityFragmentTest {
    /**
     * The Robolectric application, shared by the managers and the started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        // The backend is started once per class, and the state is reset before the first test and
        // after each one.
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /** The 北京 home with a dish in the cart, and the city list the home opens for a city change. */
    private ChooseCityFragment_ cityListFromHome(HomeActivity_[] home) throws Exception {
        // City 1's config gives a start money of 20, the baseline that the switch to city 2 must
        // change to 0.
        HomeActivityTest.choose(app, 1);
        GeneralInfoManager_.getInstance_(app).getAppConfig();
        assertEquals(20, GeneralInfoManager_.getInstance_(app).getStartMoney());
        // The dish list of tag 2, page 0, is loaded before dish 1001 is added, giving the cart one
        // item that a city change must drop.
        DishManager_.getInstance_(app).getDishListByTagId(2, 0);
        PlaceOrderManager_.getInstance_(app).addDish(1001);
        // The home goes out through a one-element array because the method returns the fragment;
        // type 2 builds the delivery home.
        home[0] = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity_.intent(app).type(2).get()).setup().get();
        // Posting the drawer selection for item_choose_city opens the city screen, taken as the
        // next activity from the backend.
        EventBusUtils.post(new OnDrawerSelectEvent(R.id.item_choose_city));
        FragmentActivity screen = (FragmentActivity) Backend.nextActivity();
        ChooseCityFragment_ choose = (ChooseCityFragment_) screen.getSupportFragmentManager().getFragments().get(0);
        // Waits up to 10 s for three cities; the tests treat position 1 as city 2 (上海) and
        // position 2 as city 3 (杭州).
        assertTrue(Backend.waitFor(() -> choose.mAdapter.getCount() == 3, 10000));
        ListView list = screen.findViewById(R.id.list);
        View name = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.name);
        // Layout check on the first data row: the city name has a width and its right edge stays
        // inside the list.
        assertTrue("the city name shows beside its icon", name.getWidth() > 0 && name.getRight() <= list.getWidth());
        return choose;
    }

    private static void pick(ChooseCityFragment_ choose, int position) {
        ListView list = choose.getActivity().findViewById(R.id.list);
        // ListView positions count header rows, so the city position is offset by them; with one
        // header, pick(choose, 1) clicks position 2.
        list.performItemClick(null, list.getHeaderViewsCount() + position, 0);
    }

    @Test
    public void anotherCityDropsTheCartAndOpensItsHome() throws Exception {
        HomeActivity_[] home = new HomeActivity_[1];
        ChooseCityFragment_ choose = cityListFromHome(home);
        pick(choose, 1); // 上海, restaurants only
        Intent[] next = new Intent[1];
        // The lambda stores the intent in an array so it can write a value back out while waiting
        // up to 10 s.
        assertTrue(Backend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(HomeActivity_.class.getName(), next[0].getComponent().getClassName());
        // The new home is started with type 3 rather than the delivery type 2, matching city 2's
        // lack of delivery in the check below.
        assertEquals(3, next[0].getIntExtra("type", 0));
        assertEquals(2, CityManager_.getInstance_(app).getCurrentCityId());
        assertFalse(CityManager_.getInstance_(app).isCurrentCitySupportsDelivery());
        assertEquals(0, PlaceOrderManager_.getInstance_(app).getTotalCount());
        // the config now belongs to 上海 (no minimum order there)
        assertEquals(0, GeneralInfoManager_.getInstance_(app).getStartMoney());
        // every other screen is closed; the new home shows the restaurants
        assertTrue(home[0].isFinishing());
        assertTrue(choose.getActivity().isFinishing());
        // Building an activity from the captured intent shows which fragment the new home puts in
        // frag_container.
        HomeActivity_ restaurants = Robolectric.buildActivity(HomeActivity_.class, next[0]).setup().get();
        assertTrue(restaurants.getSupportFragmentManager().findFragmentById(R.id.frag_container)
                instanceof RestaurantCategoryFragment_);
    }

    @Test
    public void unreachableConfigKeepsTheCityList() throws Exception {
        HomeActivity_[] home = new HomeActivity_[1];
        ChooseCityFragment_ choose = cityListFromHome(home);
        // the server goes away (the app re-reads its setting on a city change)
        String server = System.getProperty("snacks.server");
        try {
            System.setProperty("snacks.server", "http://127.0.0.1:1");
            NetworkConf.setBaseUrl("http://127.0.0.1:1");
            pick(choose, 2); // 杭州
            // Three seconds of idling let the config request fail before the checks.
            Backend.idle(3000);
        } finally {
            System.setProperty("snacks.server", server);
        }
        // A failed config leaves every screen open and starts nothing, but the new city id 3 is
        // kept and the old cart is already empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(choose.getActivity().isFinishing());
        assertFalse(home[0].isFinishing());
        // the city was kept and the cart of the old one dropped before the config was asked
        assertEquals(3, CityManager_.getInstance_(app).getCurrentCityId());
        assertEquals(0, PlaceOrderManager_.getInstance_(app).getTotalCount());
    }
}
