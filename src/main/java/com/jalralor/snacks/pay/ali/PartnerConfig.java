/*
 * Holds static string constants for the Alipay payment package. It has no methods, and the values
 * are fixed when the code is compiled.
 */
package com.jalralor.snacks.pay.ali;

public class PartnerConfig {

	// 合作商家的id
	public static final String PARTNER = "";
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
	// 商家收款的支付宝账号
	public static final String SELLER = "";

	// 商户私钥
	public static final String RSA_PRIVATE = "";

	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "";
}
