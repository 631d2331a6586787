/*
 * A dish as listed and priced. OrmLite stores only the id, price and name; every other field lives
 * in memory. getPrice chooses the price to charge from the discount and free flags, and getTip
 * builds the purchase-limit message from limitRule.
 */
package com.jalralor.snacks.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class DishInfo implements Serializable {
    @DatabaseField(id = true)
    public long   dishId;
    @DatabaseField
    public float  price;
    @DatabaseField
    public String dishName;
    /**
     * 菜品描述
     */
    public String description;
    public long   menuId;
    public float  discountPrice;
    public String discountDesc;
    public String descUrl;
    public int    isHot;
    public int    isNew;
    public String bigImage;
    public String smallImage;
    public String[] bigImages;
    
    public int remainder;
    /**
     * An inner class, so each LimitRule carries a reference to its DishInfo; serializing it also
     * serializes that dish.
     */
    public class LimitRule implements Serializable {
        /**
         * 限购类型1:每人限制2:每单限制
         */
        public int  limitType;
        /**  限购份数  */
        public int  limitNum;
        /** 倒计时 */
        public long countdown;
        public long start;
        public long end;
    }
    
    // 特价
    public int isDiscount;
    // 免费
    public int isFree;
    
    public long discountCountdown;
    
    // 即将上线
    public int isComingSoon;
    
    // 限购
    public LimitRule limitRule;
    public int removeOff;

    public long discountEndAt;
    // 套餐项
    public List<PackageItem> packageItems;
    
    /**
     * Throws if limitRule is null. Type 1 gives the per-person text and type 2 the per-order text;
     * any other type gives "". A limitNum of 0 or less replaces either text with the limit-reached
     * message, so type 1 with limitNum 0 never reads "限购0份".
     */
    public static String getTip(DishInfo dish) {
        String tip = "";
        if (dish.limitRule.limitType == 1) {
            tip = String.format("%s每人限购%d份哦", dish.dishName, dish.limitRule.limitNum);
        } else if (dish.limitRule.limitType == 2) {
            tip = String.format("%s每单仅限%d份哦", dish.dishName, dish.limitRule.limitNum);
        }
        if (dish.limitRule.limitNum <= 0) {
            tip = "您已经达到购买限制，不能再买了";
        }
        return tip;
    }

    /**
     * Discount is checked before free, and both return discountPrice. For example, with isFree 1,
     * price 12 and discountPrice 0, the result is 0.
     */
    public float getPrice() {
        if (this.isDiscount > 0) {
            return discountPrice;
        } else if(this.isFree > 0){
            return discountPrice;
        }else {
            return price;
        }
    }

    /**
     * Same as Object identity, so two DishInfo with the same dishId are not equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
