/*
 * Describes a banner whose type says which field of its Content, url, tagId or itemId, the banner
 * points to.
 */
package com.jalralor.snacks.entity;

public class RecommendMenu {

	public static final int TYPE_URL = 1;
	public static final int TYPE_TAG = 2;
	public static final int TYPE_DISH = 3;

	public int bannerId;
	public String bannerName;
	public String image;
	/*
	 * 1：URL，2：TagId，3:单品Id
	 */
	public int type;

	public Content content;

	/**
	 * Leaves content and bannerId unset; only image, type and bannerName are filled.
	 */
	public RecommendMenu(String image, int type, String name) {
		this.image = image;
		this.type = type;
		this.bannerName = name;
	}

	public class Content {
		public String url;
		public int tagId;
		public long itemId;
	}

}
