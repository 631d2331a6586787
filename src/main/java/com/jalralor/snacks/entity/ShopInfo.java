/*
 * Describes one shop with contact details, location, per-capita price, take-out flag, favourite
 * state and share content.
 */
package com.jalralor.snacks.entity;

public class ShopInfo {
	public long shopId;

	public String shopName;
	public String description;
	public String address;
	public String telephone;
	public String bannerImage;

	public double distance;
	public float perCapita;
	public float geoLng;
	public float geoLat;
	/**
	 * Kept as an int, unlike isFav and isShopping, which are booleans.
	 */
	public int isTakeOut;
	public boolean isFav;

	public ShareInfo shareContent;

	// 是否正在营业
	public boolean isShopping;

	public String shoppingTime;
	public String districtName;
	public String topDishes;
}
