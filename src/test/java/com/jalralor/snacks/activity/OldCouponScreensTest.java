/*
 * Runs the older coupon screens against the test server: the coupon list with its error view and
 * retry, the redeem screen opened from it, and the picker used by the old checkout. Screens are
 * searched and clicked by their visible text through the OldScreens helpers. The redeem screen's
 * result is handed back to the list with receiveResult, and the last wait checks that the list
 * reloads afterwards. FreshProcess.reset runs once before the class and after each test.
 */
package com.jalralor.snacks.activity;

import static com.jalralor.snacks.activity.OldScreens.click;
import static com.jalralor.snacks.activity.OldScreens.content;
import static com.jalralor.snacks.activity.OldScreens.find;
import static com.jalralor.snacks.activity.OldScreens.root;
import static com.jalralor.snacks.activity.OldScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalralor.libs.network.NetworkConf;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.manager.CouponManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old coupon screens, started as the host (and their callers) start them. */
@RunWith(RobolectricTestRunner.class)
public class OldCouponScreensTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /** CouponActivity lists the coupons; its "兑换" opens NewCouponActivity, which redeems a code. */
    @Test
    public void couponsListAndRedeemACode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.login("13700150021");
        // the server unreachable first: the error view, whose retry then lists the coupons and hides it
        NetworkConf.setBaseUrl(Backend.server().url() + "/gone");
        CouponActivity_ coupons = Robolectric.buildActivity(CouponActivity_.class).setup().get();
        // mErrorView is set only once the failure has been handled, so its becoming non-null is
        // what is awaited.
        assertTrue(Backend.waitFor(() -> coupons.mErrorView != null, 5000));
        NetworkConf.setBaseUrl(Backend.server().url());
        coupons.mErrorView.performClick();
        assertTrue(Backend.waitFor(() -> find(root(coupons), "新人专享5元券") != null, 5000));
        // A successful retry hides the error view again.
        assertEquals(View.GONE, coupons.mErrorView.getVisibility());
        click(root(coupons), "兑换");
        // "兑换" only starts NewCouponActivity_; that intent is replayed into a built activity below
        // so its result can be sent back.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewCouponActivity_.class.getName(), open.getComponent().getClassName());

        Activity redeem = Robolectric.buildActivity(NewCouponActivity_.class, open).setup().get();
        EditText code = content(redeem).findViewById(com.jalralor.snacks.R.id.description);
        click(content(redeem), "查询");
        Backend.idle(300);
        // Querying with the code field empty shows no validity line, even after a 300 ms idle.
        assertNull(find(content(redeem), "有效期至"));
        code.setText("11111111");
        click(content(redeem), "查询");
        // The server rejects 11111111 with an invalid-code toast, while 66666666 resolves to the
        // 3元 coupon.
        assertTrue(Backend.waitFor(() -> toast().contains("兑换码无效"), 5000));
        code.setText("66666666");
        click(content(redeem), "查询");
        assertTrue(Backend.waitFor(() -> find(content(redeem), "3元无门槛券") != null, 5000));
        click(content(redeem), "兑换");
        // Redeeming finishes the screen with RESULT_OK.
        assertTrue(Backend.waitFor(redeem::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(redeem).getResultCode());

        // Delivering RESULT_OK for the original intent makes the list reload and show the newly
        // redeemed coupon.
        shadowOf(coupons).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(Backend.waitFor(() -> find(root(coupons), "3元无门槛券") != null, 5000));
    }

    /** CouponListActivity (the old checkout's picker) selects a coupon into CouponManager. */
    @Test
    public void couponListSelectsForTheOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picker is opened with city 1 stored and a user logged in.
        new LocalInfoPref_(app).cityId().put(1L);
        Backend.login("13700150022");
        CouponManager manager = CouponManager_.getInstance_(app);
        Activity pick = Robolectric.buildActivity(CouponListActivity_.class).setup().get();
        assertTrue(Backend.waitFor(() -> find(content(pick), "新人专享5元券") != null, 5000));
        click(content(pick), "新人专享5元券");
        // With an empty cart, a tap only shows a toast naming the coupon and selects nothing.
        assertTrue(toast().contains("新人专享5元券"));
        assertTrue(manager.getSelectedCouponList().isEmpty());
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(app);
        // Loading tag 2's dishes lets dish 1001 go into the cart; with one item there, the same
        // tap selects the coupon.
        DishManager_.getInstance_(app).getDishListByTagId(2, 0);
        cart.addDish(1001, 1);
        click(content(pick), "新人专享5元券");
        assertEquals(1, manager.getSelectedCouponList().size());
        CouponInfo chosen = manager.getSelectedCouponList().get(0);
        assertEquals("新人专享5元券", chosen.couponName);
        assertTrue(manager.isCouponSelected(chosen.couponItemId));
        // "选好了" closes the picker and leaves the selection in CouponManager.
        click(content(pick), "选好了");
        assertTrue(pick.isFinishing());
    }
}
