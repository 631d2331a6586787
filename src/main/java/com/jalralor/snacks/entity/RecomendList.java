/*
 * A named recommendation list with its dishes, a type code given by TYPE_URL or TYPE_TAG, and url
 * and tagId fields.
 */
package com.jalralor.snacks.entity;

import java.util.List;

public class RecomendList {

	public static int TYPE_URL = 1;
	public static int TYPE_TAG = 2;

	public long menuId;
	public String name;
	public int tagId;
	public int type;
	public String url;
	
	public List<DishInfo> items;
}
