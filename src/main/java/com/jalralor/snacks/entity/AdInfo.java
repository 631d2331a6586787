/*
 * An ad's image and the link it opens, with no logic.
 */
package com.jalralor.snacks.entity;

public class AdInfo {
    public String image;
    public String linkUrl;
}
