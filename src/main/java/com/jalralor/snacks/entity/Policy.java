/*
 * Describes a discount policy with its coupons and dishes; getPolicyName maps type 1 to the first
 * label and every other type to the second.
 */
package com.jalralor.snacks.entity;

import java.io.Serializable;
import java.util.List;

public class Policy implements Serializable {
	/*
	 * type 优惠类型（1，满减，2，满送）
	 */
	public int type;
	public String explain;
	public String name;

	public List<CouponInfo> coupons;
	public List<OrderDishItem> dishs;

	public String getPolicyName() {
		return type == 1 ? "满减优惠" : "满送优惠";
	}
}
