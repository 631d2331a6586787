/*
 * A coupon as listed and chosen in the app. getId gives its identity for lists, status checks tell
 * whether it is available or collected, getPrice gives a display price, and getColor picks a card
 * color from five fixed colors by the coupon code.
 */
package com.jalralor.snacks.entity;

import android.graphics.Color;

import com.jalralor.skel.utils.StringUtils;
import com.jalralor.snacks.manager.Identifiable;

import java.io.Serializable;
import java.text.DecimalFormat;

public class CouponInfo implements Identifiable, Serializable {

	private static final int STATUS_AVAILABLE = 0;
	public static final int UP_STATUS_AVAILABLE = 1;
	public static final int UP_STATUS_USED_OR_EXPIRED = 2;
	private static final int[] sColors = {
		Color.parseColor("#F8831F"),
		Color.parseColor("#20AAEE"),
		Color.parseColor("#FB393F"),
		Color.parseColor("#27CBA1"),
		Color.parseColor("#8542F2")};
	// 优惠券类型
	public static final int TYPE_DELIVERY = 1;
	public static final int TYPE_RESTAURANT = 2;
	/** 优惠券ID */
	public long couponItemId;
	/** 优惠券ID */
	public long couponId;
	/** 优惠券名称 */
	public String couponName;
	/** 优惠券图片 */
	public String couponImage;
	public String code;
	/** 优惠券起始时间*/
	public String startDate;
	/** 优惠券截止时间*/
	public String endDate;
	/** 优惠券类型 */
	public int couponType;
	/** 状态 */
	public int status = STATUS_AVAILABLE;

	/** 优惠券金额 */
	public float price;
	/** 最小使用金额 */
	public float minimumAmount;
	
	public String description;
	
	public String shopName;
	/** 0 优惠券 1 优惠码 */
	public int isInit;
	
	public int isLimitDish;
	public int limit;
	public long[] limitItemList;

	/**
	 * Any nonzero isCollect counts, not only 1.
	 */
	public boolean hasCollected() {
		return isCollect != 0;
	}

	public boolean isAvailable() {
		return status == STATUS_AVAILABLE;
	}
	//code对颜色数取模，根据结果取数组中的颜色
	public int getColor(){
		// For code "7", 7 % 5 = 2 picks the third color. A negative value from toInt gives a
		// negative remainder, and the array lookup throws.
		int color = sColors[StringUtils.toInt(code) % sColors.length];
		return color;
	}
	
	public int  index;
	/** 选择优惠券，1 默认选中 */
	public int  isCollect;
	/**优惠码的金额*/
	public double  finalPrice;
	/**原价*/
	public double  newPrice;

	public int isDelivery;

	/**
	 * The "0.##" pattern drops trailing zeros and keeps at most two decimals: 12.5 gives "12.5",
	 * 10.0 gives "10" and 3.456 gives "3.46".
	 */
	public String getPrice() {
		DecimalFormat decimalFormat = new DecimalFormat("0.##");
		return decimalFormat.format(price);
	}
	
	/**
	 * Uses couponItemId, not couponId, so two items of the same coupon keep distinct ids.
	 */
	@Override
	public Object getId() {
		return couponItemId;
	}
}
