/*
 * Pairs an image and a message to share with the sharing user's profile.
 */
package com.jalralor.snacks.entity;

public class ShareUserInfo {
	public String shareImage;

	// 要分享的内容
	public String shareMessage;

	// 用户信息
	public UserInfo userInfo;
}
