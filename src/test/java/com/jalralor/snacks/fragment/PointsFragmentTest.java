/*
 * A Robolectric test of the user's points screen. It logs in, earns 550 points through 55 share
 * callbacks, reloads the user and opens the points screen to check the level icon and the balance.
 * It then opens the points history, whose ListView loads ten rows a page through its load-more
 * footer, and finally the explanation page, a WebView loading the backend's /h5/points.
 * PerkScreens follows each screen the test opens and closes them all after the test.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My points: level, balance, the paged history (/user/points_log) and the explanation page. */
@RunWith(RobolectricTestRunner.class)
public class PointsFragmentTest {
    private final PerkScreens screens = new PerkScreens();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @After
    public void close() {
        screens.close();
    }

    /**
     * With header or footer views added, the adapter the ListView returns counts them as well, so
     * they are subtracted; for example, ten history rows plus the load-more footer give a count of
     * 11 and a result of 10.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void levelBalanceHistoryAndExplanation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GeneralInfoManager_.getInstance_(app).getAppConfig();
        Backend.login("13700120004");
        // 55 shares, 10 points each (one a day and platform): 550 points (level 2 from 500), 55 history lines
        for (int i = 0; i < 55; i++) {
            new Request().path("/share/callback").param("plat", "p" + i).post();
        }
        // Reloads the user after the shares, so the points screen shows the 550 earned rather than
        // the balance from login.
        UserManager_.getInstance_(app).loadUserInfo();

        Activity points = screens.show(PointsFragment_.builder().build());
        assertEquals("我的积分", points.getTitle().toString());
        String shown = PerkScreens.texts(points);
        assertTrue(shown, shown.contains("会员等级") && shown.contains("550积分"));
        // Of the image views on the screen, the last one whose drawable is a LevelListDrawable is
        // taken as the level icon, and its level must be 2.
        ImageView level = null;
        for (ImageView v : PerkScreens.all(points.getWindow().getDecorView(), ImageView.class)) {
            if (v.getDrawable() instanceof LevelListDrawable) {
                level = v;
            }
        }
        assertEquals(2, level.getDrawable().getLevel());

        // the history, ten lines a page: the "load more" footer brings the next ten, at last five
        PerkScreens.click(points, "积分记录");
        Activity history = screens.next();
        assertEquals("积分记录", history.getTitle().toString());
        ListView list = history.findViewById(R.id.list);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null && rows(list) == 10, 5000));
        // laidOut measures and lays out the list first, because texts() reads only row views that
        // exist.
        shown = PerkScreens.texts(PerkScreens.laidOut(list));
        assertTrue(shown, shown.contains("分享奖励") && shown.contains("+10") && shown.contains("下单时间 "));
        View more = history.findViewById(R.id.load_more_footer);
        // Each footer tap loads one more page: 10 to 20, 30, 40 and 50, then a final five to reach
        // 55. After that the footer's load-more label is gone.
        for (int n : new int[] {20, 30, 40, 50, 55}) {
            more.performClick();
            assertTrue(Backend.waitFor(() -> rows(list) == n, 5000));
        }
        assertEquals(View.GONE, history.findViewById(R.id.load_more_lab_view).getVisibility());

        // the explanation page
        PerkScreens.click(points, "积分说明");
        Activity web = screens.next();
        assertEquals("积分说明", web.getTitle().toString());
        WebView page = PerkScreens.first(web.getWindow().getDecorView(), WebView.class);
        // The explanation page loads the backend's /h5/points, with the base taken from the
        // running test server's URL.
        assertEquals(Backend.server().url() + "/h5/points", shadowOf(page).getLastLoadedUrl());
    }
}
