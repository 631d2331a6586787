/*
 * Holds a category's id, name and image as plain public fields.
 */
package com.jalralor.snacks.entity;

public class CategorieInfo {

    public long cateId;

    public String cateName;

    public String image;

}
