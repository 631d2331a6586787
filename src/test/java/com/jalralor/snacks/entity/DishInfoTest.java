package com.jalralor.snacks.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The per-dish limit tip and the price a dish goes into the cart at. */
public class DishInfoTest {

    private static DishInfo dish(int limitType, int limitNum) {
        DishInfo dish = new DishInfo();
        dish.dishName = "麻辣小龙虾";
        // LimitRule is an inner class, so it needs the dish as its outer instance.
        dish.limitRule = dish.new LimitRule();
        dish.limitRule.limitType = limitType;
        dish.limitRule.limitNum = limitNum;
        return dish;
    }

    @Test
    public void limitTipByTypeAndWhenNothingIsLeft() {
        assertEquals("麻辣小龙虾每人限购2份哦", DishInfo.getTip(dish(1, 2)));
        assertEquals("麻辣小龙虾每单仅限3份哦", DishInfo.getTip(dish(2, 3)));
        // a user who has bought the limit gets 0 left, whatever the type
        assertEquals("您已经达到购买限制，不能再买了", DishInfo.getTip(dish(1, 0)));
        assertEquals("您已经达到购买限制，不能再买了", DishInfo.getTip(dish(2, 0)));
        // Type 0 means no limit tip, even with some left.
        assertEquals("", DishInfo.getTip(dish(0, 5)));
    }

    @Test
    public void discountedAndFreeDishesUseTheDiscountPrice() {
        DishInfo dish = new DishInfo();
        dish.price = 16;
        dish.discountPrice = 12;
        assertEquals(16f, dish.getPrice(), 0);
        dish.isDiscount = 1;
        assertEquals(12f, dish.getPrice(), 0);
        dish.isDiscount = 0;
        dish.isFree = 1;
        // A free dish takes discountPrice even when isDiscount is 0, so zeroing it makes the dish
        // cost 0.
        dish.discountPrice = 0;
        assertEquals(0f, dish.getPrice(), 0);
    }
}
