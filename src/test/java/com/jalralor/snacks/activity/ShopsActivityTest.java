/*
 * Opens the old shop list for category 1 with the server's clock at 20:00 Shanghai time, so that
 * one shop is open and one is closed, and checks their order and the open flag. It then opens the
 * category dialog from the action bar and picks hotpot from its grid. Finally it checks that the
 * list, the title and the dialog all follow that choice. names reads the shop names from the
 * list's adapter for these checks.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CategorieInfo;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.fragment.RestaurantCategoryFragmentTest;
import com.jalralor.snacks.fragment.ShopCateFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/** Old shop list: open shops, then closed ones, each once; switching category through the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShopsActivityTest {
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
    public void openThenClosedShopsAndCategorySwitch() throws Exception {
        RestaurantCategoryFragmentTest.chooseShanghai();
        ZoneId zone = ZoneId.of("Asia/Shanghai");
        // 20:00: 老地方烧烤 (17:00-02:00) is open, 午间串串香 (11:00-14:00) is closed
        Backend.server().setClock(Clock.fixed(ZonedDateTime.now(zone).withHour(20).withMinute(0).toInstant(), zone));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopsActivity_.class)
                    .putExtra(ShopsActivity.EXTRA_CID, 1L).putExtra(ShopsActivity.EXTRA_NAME, "烧烤");
            ShopsActivity_ shops = Robolectric.buildActivity(ShopsActivity_.class, intent).setup().get();
            assertEquals("烧烤", shops.getTitle().toString());
            ListView list = shops.findViewById(R.id.shopListView);
            // The list fills asynchronously; once two names are there, idling 300 ms lets any late
            // update settle before the exact order is checked.
            assertTrue(Backend.waitFor(() -> names(list).size() >= 2, 5000));
            Backend.idle(300);
            assertEquals("[老地方烧烤, 午间串串香]", names(list).toString());
            // The first data row comes after any header rows; it is the open shop, so its
            // isShopping flag is set.
            assertTrue(((ShopInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).isShopping);

            // "吃什么" opens the category dialog; 火锅 replaces the list
            TextView menu = shops.getWindow().getDecorView().findViewById(R.id.menu_text);
            assertEquals("吃什么", menu.getText().toString());
            menu.performClick();
            ShopCateFragment cate = null;
            for (Fragment f : shops.getSupportFragmentManager().getFragments()) {
                // Keeps the last ShopCateFragment among the activity's fragments; if there were
                // none, cate would stay null and the next line would throw.
                cate = f instanceof ShopCateFragment ? (ShopCateFragment) f : cate;
            }
            GridView grid = cate.getView().findViewById(R.id.cateGridView);
            assertTrue(Backend.waitFor(() -> grid.getAdapter() != null, 5000));
            // The dialog's grid lists three categories.
            assertEquals(3, grid.getAdapter().getCount());
            int hotpot = 0;
            // Looks up the hotpot category by name so the test does not depend on grid order; a
            // missing name would run getItem past the end.
            while (!"火锅".equals(((CategorieInfo) grid.getAdapter().getItem(hotpot)).cateName)) {
                hotpot++;
            }
            // Clicks by position with no view, as a tap on that grid cell would.
            grid.performItemClick(null, hotpot, 0);
            // Waits until the list holds only the hotpot shop, so no row from the barbecue
            // category remains.
            assertTrue(Backend.waitFor(() -> names(list).equals(java.util.Collections.singletonList("川味火锅")), 5000));
            Backend.idle(300);
            assertEquals("[川味火锅]", names(list).toString());
            assertEquals("火锅", shops.getTitle().toString());
            // After the choice the dialog is either gone or no longer showing.
            assertTrue(cate.getDialog() == null || !cate.getDialog().isShowing());
        } finally {
            Backend.server().setClock(Clock.systemUTC());
        }
    }

    /**
     * Skips any adapter item that is not a ShopInfo; an adapter that is not yet set gives an empty
     * list.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ShopInfo) {
                names.add(((ShopInfo) item).shopName);
            }
        }
        return names;
    }
}
