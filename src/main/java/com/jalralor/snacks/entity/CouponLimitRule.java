package com.jalralor.snacks.entity;

// 优惠券使用限制规则
public class CouponLimitRule {
    /** 最大可使用优惠券的数量*/
    public int maxUseNum;
    /** 最大可使用现金券的数量*/
    public int cashMaxUseNum;
    /** 最大可使用商品券的数量*/
    public int goodsMaxUseNum;
}
