/*
 * Checks the "我的" hub screen. A logged-in user sees their nickname, their rows stacked in order,
 * entries that open their screens, a dial intent for the service phone, and a messages action. A
 * logged-out user's rows send them to LoginActivity_, each with its own type number. Which rows
 * appear depends on the current city, which city() sets and then loads that city's config. Every
 * test begins logged out with all screens closed; the coupon badge check logs a user in part way
 * through.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.AccountScreens.content;
import static com.jalralor.snacks.fragment.AccountScreens.row;
import static com.jalralor.snacks.fragment.AccountScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.ImageView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "我的" hub: header, rows with their login gates and badges, messages, feedback, phone. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        AccountScreens.closeScreens();
        // Logging out before each test means rows gate on login unless the test logs in itself.
        UserManager_.getInstance_(app).logout();
    }

    @After
    public void tearDown() throws Exception {
        AccountScreens.closeScreens();
    }

    /** Picks the city as ChooseCity does and loads its config as home does. */
    private void city(long id) throws Exception {
        for (CityInfo c : CityManager_.getInstance_(app).getCityList()) {
            if (c.cityId == id) {
                CityManager_.getInstance_(app).saveCurrentCityInfo(c);
            }
        }
        GeneralInfoManager_.getInstance_(app).clearGeneralInfo();
        GeneralInfoManager_.getInstance_(app).getAppConfig();
    }

    /**
     * Clicks the row and returns the activity that the click started.
     */
    private Activity open(View row) throws Exception {
        row.performClick();
        return Backend.nextActivity();
    }

    @Test
    public void hubShowsTheUserAndOpensItsEntries() throws Exception {
        Backend.login("13700100101");
        city(1);
        FragmentActivity hub = show(UserProfileFragment_.builder().build());
        assertNotNull(row(hub, "夜猫0101"));
        assertNotNull(row(hub, "钱包"));
        // the groups stack their rows, each in a place of its own
        View couponRow = row(hub, "兑换券");
        int[] coupons = new int[2], wallet = new int[2];
        couponRow.getLocationInWindow(coupons);
        row(hub, "钱包").getLocationInWindow(wallet);
        assertTrue(couponRow.getHeight() > 0);
        // Getting the window location fills [x, y] for each row. For example, a coupon row at y
        // 300 with a height of 120 requires the wallet row to begin at 420 or lower.
        assertTrue(wallet[1] >= coupons[1] + couponRow.getHeight());
        assertTrue(content(open(row(hub, "夜猫0101"))) instanceof UserInfoFragment_);
        assertTrue(content(open(row(hub, "意见反馈"))) instanceof ConverstionFragment_);
        assertTrue(content(open(row(hub, "设置"))) instanceof ExtraInfoFragment_);

        row(hub, "客服电话").performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number comes from the loaded config, not from the layout.
        assertEquals("tel:" + GeneralInfoManager_.getInstance_(app).getServicePhone(), dial.getDataString());

        // The messages entry is an action view inside the options menu, and its news icon must be
        // showing.
        View messages = MenuItemCompat.getActionView(shadowOf(hub).getOptionsMenu().findItem(R.id.action_show_messages));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.menu_news_imageView).getVisibility());
        assertTrue(content(open(messages)) instanceof MessageTabFragment_);
    }

    @Test
    public void rowsGateOnLoginWithTheirTypeAndBadgesFollowTheConfig() throws Exception {
        city(2);
        FragmentActivity hub = show(UserProfileFragment_.builder().build());
        // City 2 has no delivery, so row() finds neither of these rows and returns null.
        assertNull("wallet and gift only in a delivery city", row(hub, "钱包"));
        assertNull(row(hub, "专属礼券"));
        String[] rows = {"登录", "夜宵订单", "兑换券", "积分"};
        // Each type goes with the row at the same index; for example, "兑换券" must start the login
        // screen with type 12.
        int[] types = {0, 11, 12, 13};
        for (int i = 0; i < rows.length; i++) {
            row(hub, rows[i]).performClick();
            Intent login = shadowOf(app).getNextStartedActivity();
            assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
            assertEquals(rows[i], types[i], login.getIntExtra("type", 0));
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        city(1);
        hub.finish();
        hub = show(UserProfileFragment_.builder().build());
        row(hub, "钱包").performClick();
        // Back in city 1, the wallet and gift rows exist and, while logged out, send their own
        // types, 17 and 14.
        assertEquals(17, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        row(hub, "专属礼券").performClick();
        assertEquals(14, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));

        // a new user's coupons show a badge on the row until it is tapped
        Backend.login("13700100102");
        // The city and config are loaded again for the new user, and the idle gives the hub time
        // to show the badge.
        city(1);
        Backend.idle(300);
        View coupons = row(hub, "兑换券");
        View dot = coupons.findViewById(R.id.news_imageView);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertNotNull(((ImageView) dot).getDrawable());
        assertTrue("the dot shows beside its title", dot.getHeight() > 0
                && dot.getLeft() >= coupons.findViewById(R.id.title).getRight());
        assertEquals(View.GONE, row(hub, "专属礼券").findViewById(R.id.news_imageView).getVisibility());
        coupons.performClick();
        // The badge is cleared by the tap itself, before the coupon list is checked.
        assertEquals(View.GONE, coupons.findViewById(R.id.news_imageView).getVisibility());
        assertTrue(content(Backend.nextActivity()) instanceof CouponListFragment_);
    }
}
