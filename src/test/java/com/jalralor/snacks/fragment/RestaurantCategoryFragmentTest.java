/*
 * Walks a user through the home screen of a city without delivery, then into one restaurant
 * category and then into one shop. The city is chosen through CityManager, and the test waits for
 * the category grids and the ad pager to fill from the backend. It then clicks the first category
 * to reach its shop list, and clicks one shop to reach its detail screen, checking the visible
 * text and the map camera on that screen. Backend.start runs once per class, and
 * FreshProcess.reset runs both before the class and after each test. The static texts and find
 * helpers walk a view tree recursively, so the detail screen can be read without knowing its
 * layout.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.CityManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Restaurants in a city without delivery: categories and ads, a category's shops, a shop's detail. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantCategoryFragmentTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        // Resetting here as well as in the @After hook means the first test starts from the same
        // reset state that every later test gets.
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /** Chooses 上海 (id 2, no delivery) through the app's city calls, as ChooseCity does. */
    public static void chooseShanghai() throws Exception {
        // The city list is scanned for id 2 and that entry is saved as current; if no such id
        // exists nothing is saved, and the assert below fails.
        CityManager cities = CityManager_.getInstance_(RuntimeEnvironment.getApplication());
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == 2) {
                cities.saveCurrentCityInfo(city);
            }
        }
        assertEquals(2, cities.getCurrentCityId());
    }

    @Test
    public void categoriesThenShopsThenDetail() throws Exception {
        chooseShanghai();
        // setup() takes the activity through create, start and resume, so its fragments attach and
        // begin their requests.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        View root = home.getWindow().getDecorView();
        GridView top = root.findViewById(R.id.top_grid);
        GridView bottom = root.findViewById(R.id.bottom_grid);
        ViewPager ads = root.findViewById(R.id.viewPager);
        // The ad adapter is set only once the backend answers, with a limit of 5000 ms; the grid
        // counts read right after this assume they were filled by then too.
        assertTrue(Backend.waitFor(() -> ads.getAdapter() != null, 5000));
        // 上海's categories: two on top, the rest below; its two restaurant ads (locate 2)
        assertEquals(2, top.getAdapter().getCount());
        assertEquals(1, bottom.getAdapter().getCount());
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.adView).getVisibility());

        // 烧烤 → its shops
        top.measure(0, 0);
        // A GridView creates its child views only during layout, so measuring and laying it out in
        // a 1000 by 1000 box is what makes getChildAt(0) non-null.
        top.layout(0, 0, 1000, 1000);
        View bbq = top.getChildAt(0);
        assertEquals("烧烤", ((TextView) bbq.findViewById(R.id.name)).getText().toString());
        top.performItemClick(bbq, 0, 0);
        // nextActivity returns the activity the click started; the cast relies on the shop list
        // being hosted by a FragmentActivity.
        FragmentActivity list = (FragmentActivity) Backend.nextActivity();
        assertEquals("烧烤", list.getTitle().toString());
        ListView shops = list.findViewById(R.id.list);
        assertTrue(Backend.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0, 5000));
        List<String> names = new ArrayList<>();
        // pos is an adapter position, so items that are not ShopInfo are skipped but still
        // counted; it stays -1 if the named shop is absent, and it keeps the last match.
        int pos = -1;
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            Object shop = shops.getAdapter().getItem(i);
            if (shop instanceof ShopInfo) {
                names.add(((ShopInfo) shop).shopName);
                pos = "老地方烧烤".equals(((ShopInfo) shop).shopName) ? i : pos;
            }
        }
        assertEquals(2, names.size());
        assertTrue(names.toString(), names.contains("老地方烧烤") && names.contains("午间串串香"));

        // a shop → its detail: header, map, top dishes, description
        shops.performItemClick(null, pos, 0);
        Activity detail = Backend.nextActivity();
        // Detail content arrives asynchronously, so the test waits for the description heading
        // before taking one text snapshot to check everything else.
        assertTrue(Backend.waitFor(() -> texts(detail.getWindow().getDecorView()).contains("餐厅介绍"), 5000));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("老地方烧烤") && shown.contains("营业时间 17:00-02:00")
                && shown.contains("人均消费 80") && shown.contains("黄浦区云南南路100号"));
        assertTrue(shown, shown.contains("推荐菜品") && shown.contains("羊肉串、烤茄子、烤生蚝")
                && shown.contains("开了二十年的老店"));
        MapView map = find(detail.getWindow().getDecorView(), MapView.class);
        assertNotNull(map);
        // The map camera must be centred on the shop, with latitude compared to within 0.001.
        assertEquals(31.229, map.getMap().getCameraPosition().target.latitude, 0.001);
    }

    /**
     * Collects the text of every TextView under v in depth-first order, one per line, including
     * views that are hidden; a tree with no TextView gives an empty string.
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first view of the given type in depth-first pre-order, which is v itself if it
     * matches, or null when nothing matches.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
