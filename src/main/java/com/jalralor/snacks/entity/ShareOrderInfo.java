package com.jalralor.snacks.entity;

public class ShareOrderInfo {
	public String shareTitle;// 分享标题
	public String shareWeixin;// 微信分享内容
	public String shareUrl;// 分享链接
	public String shareImage;// 分享图片
	public String smallPic;// 小图
	public String bigPic;// 大图
	/**
	 * The type is a string, "1" or "2", not an int.
	 */
	public String type;// 菜品分享：1，评论分享：2

}
