/*
 * Robolectric tests of the coupon list in two modes: the user's own list (isSelectCoupon false),
 * and choosing coupons for an order from the place-order screen. PerkScreens hosts the screens,
 * and close runs after every test. The loaded helper waits until enough data rows exist. Choosing
 * checks the boxes of tapped rows, "选好了" returns to the order, which is repriced, and "不用了"
 * removes one coupon.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.manager.CouponManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My coupons (signed out: to log in), and choosing coupons for an order on the place-order screen. */
@RunWith(RobolectricTestRunner.class)
public class CouponListFragmentTest {
    /**
     * Tracks the screens opened in a test so close can shut them after it.
     */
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
     * Waits up to 5 s until the adapter's data rows (its count minus header and footer rows) reach
     * the given number, then returns the list laid out.
     */
    private static ListView loaded(Activity a, int rows) throws Exception {
        ListView list = a.findViewById(R.id.list);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows, 5000));
        return PerkScreens.laidOut(list);
    }

    @Test
    public void myCoupons() throws Exception {
        Backend.login("13700120001");
        Activity list = screens.show(CouponListFragment_.builder().isSelectCoupon(false).build());
        assertEquals("我的兑换券", list.getTitle().toString());
        ListView rows = loaded(list, 1);
        // a new user's welcome coupon, with its code, validity and rule; no check box here
        String shown = PerkScreens.texts(list);
        assertTrue(shown, shown.contains("新人专享5元券") && shown.contains("仅限新用户，满20元可用")
                && shown.contains("有效期至 ") && shown.contains("夜宵外卖"));
        // Exactly one data row exists, and its check box is hidden because this list is not
        // choosing coupons.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.checkBox).getVisibility());
        // one short page: no "load more"
        assertEquals(View.GONE, list.findViewById(R.id.load_more_lab_view).getVisibility());
        // "+兑换" opens the redeem screen
        PerkScreens.click(list, "+兑换");
        assertEquals("输入新兑换券", screens.next().getTitle().toString());
    }

    @Test
    public void signedOutListOpensLogin() throws Exception {
        // Logging out makes the coupon request unauthorized.
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).logout();
        screens.show(CouponListFragment_.builder().isSelectCoupon(false).build());
        // /coupon/load answers 401: the login screen opens
        assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        // The default -1 tells a missing extra apart from the expected type 0.
        assertEquals(0, login.getIntExtra("type", -1));
    }

    @Test
    public void chooseCouponsForOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PerkScreens.chooseCity(1);
        Backend.login("13700120002");
        // Redeeming the same code twice gives two coupons, which with the welcome coupon makes the
        // three rows awaited below.
        CouponManager_.getInstance_(app).redeemCoupon("66666666");
        CouponManager_.getInstance_(app).redeemCoupon("66666666");
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(app);
        cart.clear();
        DishManager_.getInstance_(app).getDishListByTagId(2, 0);
        cart.addDish(1001); // 羊肉串 30 元 + 6 元 delivery
        try {
            Activity order = screens.show(PlaceOrderFragment_.builder().build());
            // The order starts at 36.00元: dish 1001 at 30 plus 6 for delivery.
            assertTrue(Backend.waitFor(() -> PerkScreens.texts(order).contains("36.00元"), 5000));

            PerkScreens.click(order, "使用兑换券");
            Activity choose = screens.next();
            assertEquals("选择兑换券", choose.getTitle().toString());
            ListView rows = loaded(choose, 3);
            // newest first: two 3元 coupons, then the welcome coupon
            rows.performItemClick(null, 0, 0);
            rows.performItemClick(null, 1, 0);
            // Choosing two coupons raises no toast.
            assertNull(PerkScreens.toast());
            // The list is laid out again so the children show the updated check boxes.
            PerkScreens.laidOut(rows);
            assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
            assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.checkBox)).isChecked());
            assertFalse(((CheckBox) rows.getChildAt(2).findViewById(R.id.checkBox)).isChecked());

            // "选好了" closes the list; the order is re-priced with both coupons
            PerkScreens.click(choose, "选好了");
            assertTrue(choose.isFinishing());
            PerkScreens.settle();
            // Two 3元 coupons bring 36 down to 30.00元.
            assertTrue(PerkScreens.texts(order).contains("30.00元"));
            // Counts occurrences by splitting: text with two "3元无门槛券" between other text splits
            // into three parts, and three minus one is two.
            assertEquals(2, PerkScreens.texts(order).split("3元无门槛券").length - 1);
            // "不用了" drops one again
            PerkScreens.click(order, "不用了");
            PerkScreens.settle();
            // Dropping one coupon leaves 36 - 3 = 33.00元, and one coupon remains counted.
            assertTrue(PerkScreens.texts(order).contains("33.00元"));
            assertEquals(1, CouponManager_.getInstance_(app).getAllCouponNumber());
        } finally {
            // The cart is cleared even if a check fails, because this class never resets the
            // process and the cart would carry dish 1001 into later tests.
            cart.clear();
        }
    }
}
