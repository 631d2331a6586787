/*
 * Holds share texts for several channels plus the link and image used when sharing.
 */
package com.jalralor.snacks.entity;

public class ShareInfo {

	public String shareTitle;

	public String shareSms;

	public String shareWeibo;

	public String shareWeixin;

	public String shareUrl;

	public String shareImage;

	public String weibo;

	public String sms;
}
