/*
 * Checks the favourites screen against the test backend, after
 * RestaurantCategoryFragmentTest.chooseShanghai and a login. The screen is checked first with no
 * favourites, then after two Server.favorite calls. It checks the order of the rows, their text,
 * and the intent a tap starts. A new activity is built for each state, so each one loads what the
 * server holds at that moment.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.fragment.RestaurantCategoryFragmentTest;
import com.jalralor.snacks.network.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Favourite shops: none yet, then the ones the user marked, newest first; a tap opens the shop. */
@RunWith(RobolectricTestRunner.class)
public class CollectActivtyTest {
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
    public void favouritesListAndOpen() throws Exception {
        RestaurantCategoryFragmentTest.chooseShanghai();
        Backend.login("13700140002");
        CollectActivty_ empty = Robolectric.buildActivity(CollectActivty_.class).setup().get();
        assertEquals("收藏", empty.getTitle().toString());
        // The list loads in the background, so the empty text is polled for up to 5 s rather than
        // read once.
        assertTrue(Backend.waitFor(() -> {
            TextView emptyText = empty.getWindow().getDecorView().findViewById(R.id.common_empty_text);
            return emptyText != null && emptyText.isShown() && "还没有收藏".equals(emptyText.getText().toString());
        }, 5000));

        // the shop detail's favourite call, twice
        Server.favorite(201);
        Server.favorite(203);
        // This second screen is built after both favourites exist, so its load sees both.
        CollectActivty_ collect = Robolectric.buildActivity(CollectActivty_.class).setup().get();
        ListView list = collect.findViewById(R.id.collectListView);
        assertTrue(Backend.waitFor(() -> ShopsActivityTest.names(list).size() == 2, 5000));
        // The tap below shows that the first row is shop 203. That shop was marked second, so it
        // sorts ahead of 201.
        assertEquals("[深夜食堂, 老地方烧烤]", ShopsActivityTest.names(list).toString());
        assertTrue(RestaurantCategoryFragmentTest.texts(collect.getWindow().getDecorView()).contains("黄浦区进贤路50号"));

        // The list has header views, so the first shop row is at position getHeaderViewsCount(),
        // not 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The intent is only read, not launched, so the detail screen is never built here.
        Intent open = shadowOf(collect).getNextStartedActivity();
        assertEquals(ShopDetailActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(203L, open.getLongExtra(ShopDetailActivity.EXTRA_SHOP_ID, 0));
        assertEquals("深夜食堂", open.getStringExtra(ShopDetailActivity.EXTRA_SHOP_NAME));
    }
}
