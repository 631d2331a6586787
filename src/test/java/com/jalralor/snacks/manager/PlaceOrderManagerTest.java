package com.jalralor.snacks.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.CouponInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart's price (PlaceOrderManager.getAllPrice): dishes, the delivery fee rule and coupons. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderManagerTest {
    /**
     * Each coupon made here takes the next id for both its item and coupon id, so no two coupons
     * in the test share one.
     */
    private long nextItemId = 1;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** A coupon as /coupon/load gives it: its amount negative. */
    private CouponInfo coupon(float amount, int isDelivery, long... dishes) {
        CouponInfo c = new CouponInfo();
        c.couponItemId = nextItemId;
        c.couponId = nextItemId++;
        c.price = -amount;
        c.newPrice = -amount;
        c.isDelivery = isDelivery;
        // Without listed dishes the coupon is a cash coupon that counts against the whole dish
        // total.
        c.isLimitDish = dishes.length > 0 ? 1 : 0;
        c.limitItemList = dishes;
        return c;
    }

    @Test
    public void pricesDishesFeeAndCoupons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CityManager cities = CityManager_.getInstance_(app);
        // City 1 is made current before the config and dish lists are loaded, and those loads come
        // before any dish is added.
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == 1) {
                cities.saveCurrentCityInfo(city);
            }
        }
        GeneralInfoManager_.getInstance_(app).getAppConfig();
        DishManager_.getInstance_(app).getDishListByTagId(2, 0);
        DishManager_.getInstance_(app).getDishListByTagId(3, 0);
        DishManager_.getInstance_(app).getDishListByTagId(5, 0);
        CouponManager coupons = CouponManager_.getInstance_(app);
        coupons.initLimitRule();
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(app);

        // below 50 yuan of dishes the delivery fee is 6, from 50 on it is free
        cart.addDish(1001);
        // One 1001 at 30 yuan is below 50, so the fee of 6 is added: 36.
        assertEquals(36, cart.getTotalPrice(), 0.001);
        cart.addDish(1001);
        // Two make 60, at or above 50, so there is no fee.
        assertEquals(60, cart.getTotalPrice(), 0.001);

        // a cash coupon comes off the dishes
        assertTrue(coupons.selectCoupon(coupon(10, 0)));
        // 60 minus the 10 yuan coupon gives 50.
        assertEquals(50, cart.getTotalPrice(), 0.001);
        cart.clear();

        // ...but never below zero: only what the dishes cost is used, the fee stays
        cart.addDish(1010);
        CouponInfo large = coupon(10, 0);
        coupons.selectCoupon(large);
        assertEquals(6, cart.getTotalPrice(), 0.001);
        // Dish 1010 costs 5, so only 5 of the coupon's 10 is used; the 6 yuan fee is still paid.
        assertEquals(-5, large.finalPrice, 0.001);
        cart.clear();

        // a dish coupon counts only against its dishes: 1002 (12 yuan) takes 12 of its 20
        cart.addDish(1001);
        cart.addDish(1002);
        CouponInfo dish = coupon(20, 0, 1002, 1004);
        coupons.selectCoupon(dish);
        assertEquals(30 + 6, cart.getTotalPrice(), 0.001);
        // 1004 is not in the cart yet, so only 1002's 12 yuan is covered.
        assertEquals(-12, dish.finalPrice, 0.001);
        cart.addDish(1004);
        // 30 + 12 + 88 = 130 reaches the free fee, and both listed dishes now use the coupon's
        // full 20.
        assertEquals(30 + 12 + 88 - 20, cart.getTotalPrice(), 0.001);
        assertEquals(-20, dish.finalPrice, 0.001);
        cart.clear();

        // a free-delivery coupon comes off the fee, not the dishes
        cart.addDish(1001);
        coupons.selectCoupon(coupon(6, 1));
        // 30 plus the 6 yuan fee, less the 6 yuan coupon.
        assertEquals(30, cart.getTotalPrice(), 0.001);
        cart.clear();
    }
}
