/*
 * Tests the checks in CouponManager.selectCoupon under Robolectric against the test backend. setUp
 * makes city 1 current, logs in and empties the cart. It then loads the limit rule and the dish
 * lists of tags 2 and 3, so the dishes added later have prices. coupon builds a CouponInfo with a
 * fresh item id, a coupon id, a per-order limit, a minimum amount and optional dish ids. Every
 * refusal is checked through the text of the latest toast.
 */
package com.jalralor.snacks.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.CouponInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** CouponManager.canSelectCoupon, through selectCoupon, against /coupon/limit_rule (3 a order, 2 cash, 1 dish). */
@RunWith(RobolectricTestRunner.class)
public class CouponManagerTest {
    private CouponManager coupons;
    private PlaceOrderManager cart;
    /**
     * Gives each built coupon its own couponItemId, so two coupons sharing a couponId still count
     * as separate selections.
     */
    private long nextItemId = 1;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CityManager cities = CityManager_.getInstance_(app);
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == 1) {
                cities.saveCurrentCityInfo(city);
            }
        }
        Backend.login("13700120010");
        coupons = CouponManager_.getInstance_(app);
        cart = PlaceOrderManager_.getInstance_(app);
        cart.clear();
        // The limit rule is loaded before any selection, because the per-order counts the tests
        // hit come from it.
        coupons.initLimitRule();
        DishManager dishes = DishManager_.getInstance_(app);
        // These lists give the manager the dishes and prices that the cart adds in the tests.
        dishes.getDishListByTagId(2, 0);
        dishes.getDishListByTagId(3, 0);
    }

    private CouponInfo coupon(long couponId, int limit, float minimum, long... dishes) {
        CouponInfo c = new CouponInfo();
        c.couponItemId = nextItemId++;
        c.couponId = couponId;
        c.limit = limit;
        c.minimumAmount = minimum;
        // A coupon is limited to dishes exactly when dish ids are given.
        c.isLimitDish = dishes.length > 0 ? 1 : 0;
        c.limitItemList = dishes;
        return c;
    }

    private static String toast() {
        // Running the main looper first shows any toast still queued; its text is then read from
        // the skel toast layout.
        ShadowLooper.idleMainLooper();
        TextView text = ShadowToast.getLatestToast().getView()
                .findViewById(com.jalralor.skel.R.id.ToastTextView);
        return text.getText().toString();
    }

    @Test
    public void limitsPerCouponAndPerOrder() {
        cart.addDish(1001, 2); // 60 元
        cart.addDish(1004);    // 麻辣小龙虾 88 元
        CouponInfo three = coupon(5, 2, 0);
        assertTrue(coupons.selectCoupon(three));
        // Same couponId with a new item id: this fills that coupon's limit of 2.
        assertTrue(coupons.selectCoupon(coupon(5, 2, 0)));
        // this coupon: 2 an order
        assertFalse(coupons.selectCoupon(coupon(5, 2, 0)));
        assertEquals("此券每单仅限使用2张", toast());
        // cash coupons: 2 an order
        assertFalse(coupons.selectCoupon(coupon(2, 1, 50)));
        assertEquals("现金兑换券仅限使用2张", toast());
        // a dish coupon still fits, making 3: the most an order takes
        CouponInfo crayfish = coupon(4, 1, 0, 1004, 1006);
        assertTrue(coupons.selectCoupon(crayfish));
        assertFalse(coupons.selectCoupon(coupon(7, 0, 0, 1004)));
        assertEquals("每单兑换券仅限使用3张", toast());
        // below 3 again, a second dish coupon is still refused: 1 an order
        coupons.deselectCoupon(three);
        assertFalse(coupons.selectCoupon(coupon(7, 0, 0, 1004)));
        assertEquals("菜品兑换券仅限使用1张", toast());
        // Only the second couponId-5 coupon and the dish coupon remain selected; the dish coupon
        // is counted once as a goods coupon.
        assertEquals(2, coupons.getAllCouponNumber());
        assertEquals(1, coupons.getGoodsCouponNumber());
        cart.clear();
        // Clearing the cart also drops the selected coupons.
        assertEquals(0, coupons.getAllCouponNumber());
    }

    @Test
    public void newUserDishInCartAndMinimumAmount() {
        UserManager user = UserManager_.getInstance_(RuntimeEnvironment.getApplication());
        cart.addDish(1001); // 30 元
        CouponInfo newcomer = coupon(1, 1, 20);
        // isInit marks the coupon as new-user only; the user's isNew flag, set just below, decides
        // whether it passes.
        newcomer.isInit = 1;
        user.updateisNew(0);
        assertFalse(coupons.selectCoupon(newcomer));
        assertEquals("此券仅限新用户使用", toast());
        user.updateisNew(1);
        assertTrue(coupons.selectCoupon(newcomer));
        // the crayfish coupon needs a crayfish dish in the cart
        CouponInfo crayfish = coupon(4, 1, 0, 1004, 1006);
        assertFalse(coupons.selectCoupon(crayfish));
        assertEquals("此券仅限指定菜品使用", toast());
        cart.addDish(1006);
        assertTrue(coupons.selectCoupon(crayfish));
        // 满50 on 128 元 of dishes passes; 满200 does not
        assertTrue(coupons.selectCoupon(coupon(2, 1, 50)));
        // Clearing the selection keeps the per-order counts from refusing the next coupon for
        // another reason.
        coupons.clearSelectedCouponList();
        assertFalse(coupons.selectCoupon(coupon(8, 1, 200)));
        // No new toast is shown between the three reads, so each returns the same minimum-amount
        // message.
        assertTrue(toast(), toast().startsWith("此券200") && toast().endsWith("元起用"));
        cart.clear();
    }
}
