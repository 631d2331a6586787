/*
 * Summarises one order and works out from its status and expiry flag whether it can be paid or
 * commented on, and what status text to show.
 */
package com.jalralor.snacks.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    public static final int STATUS_NOT_PAID = 1;
    public static final int STATUS_PAID = 2;
    public String orderNo;
    public String createTime;
    public float totalFee;
    public int orderStatus;

    public boolean isCheck;

    /**
     * Payable only while the status is STATUS_NOT_PAID and ifOutTime is false.
     */
    public boolean canPay() {
        return orderStatus == STATUS_NOT_PAID && !ifOutTime;
    }

    public boolean ifComment;//是否可以评论，

    /**
     * Commentable only when orderStatus equals 10 and ifComment is false.
     */
    public boolean canComment() {
        return orderStatus == 10 && !ifComment;
    }

    public boolean ifOutTime;

    public String formatOrderStatus() {
        return ifOutTime ? "已过期" : OrderDetailInfo.getOrderStatusString(orderStatus);
    }

    /**
     * Compares orderNo only, through TextUtils.equals, so two null order numbers also match.
     */
    @Override
    public boolean equals(Object o) {
        return TextUtils.equals(((OrderInfo) o).orderNo, orderNo);
    }
}
