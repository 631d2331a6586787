/*
 * Holds the signed-in user's profile, session, wallet balance, points, share content and the flags
 * sent at third-party login.
 */
package com.jalralor.snacks.entity;

public class UserInfo {
	public long userInfoId;
	public String consignee;
	public String nickName;
	public String avatar;

	public String userOpenId;
	
	public String plat;
	
	public float walletAmount;

    public String walletSlogan;

    public int points;//鲜豆
	
	
	// 第三方登录时可用,是否是新用户
	public int isNew;
	public int isBindMobile;

	public String sessionId;
	// 登陆使用手机号
	public String loginMobile;

	public int level;
	
	// 分享相关
	public ShareInfo shareContent;

	public String deliveryAddress;

	public String exclusiveCode;
	public String codeExplain;
	
	public int isHaveWalletPassword;

    public ShareInfo info;
	
	
}
