/*
 * A category's id, display name and image, with no logic.
 */
package com.jalralor.snacks.entity;

public class CategoryInfo {
	public long   cateId;
	public String cateName;
	public String image;
}
