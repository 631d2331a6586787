/*
 * A delivery address kept by OrmLite under addressId. Only the annotated fields become columns;
 * the user, branch, area and city-name fields exist in memory only and are empty after loading
 * from the table.
 */
package com.jalralor.snacks.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class AddressInfo implements Serializable {
	@DatabaseField(id = true)
	public String addressId;
	/** 用户信息ID */
	public int    userInfoId;
	/** 分店ID */
	public int    branchId;
	/** 用户名 */
	@DatabaseField
	public String name;
	/** 手机号码 */
	@DatabaseField
	public String mobile;
	/** 城市ID */
	@DatabaseField
	public String cityId;
	/** 城市名 */
	public String cityName;
	/** 地区ID  */
	
	public String areaId;
	/** 地区名 */
	public String areaName;
	/** 地址详细信息 */
	@DatabaseField
	public String address;
	/** 坐标 纬度 */
	@DatabaseField
	public double geoLat;
	/** 坐标 经度 */
	@DatabaseField
	public double geoLng;
	
	@DatabaseField
	public String cityCode;
	
	@Override
	public String toString() {
		// Renders two lines: name and mobile, then the address; a null field prints as "null".
		return name + " " + mobile + "\r\n" + address;
	}
}
