/*
 * Carries which phone validation flow is running, as one of the four TYPE constants, next to the
 * request paths used for user and order codes; the constructor stores the type without checking
 * it.
 */
package com.jalralor.snacks.entity;

import java.io.Serializable;

public class ValidateInfo implements Serializable {

	public static final int TYPE_ADDRESS = 1;// 编辑地址(更换手机号码账号和地址)
	public static final int TYPE_CHECK_ORIGINAL = 2;// 验证原有手机号码
	public static final int TYPE_CHECK_NEW = 3;// 更换后继续验证手机号
	public static final int TYPE_PAY_PASS = 4;// 验证设置钱包密码

	public static final String VALIDATE_USER_URL = "/user/get_sms_code";

	public static final String VALIDATE_ORDER_URL = "/order/smsCode";
	public int type;

	public ValidateInfo(int type) {
		this.type=type;
	}
}
