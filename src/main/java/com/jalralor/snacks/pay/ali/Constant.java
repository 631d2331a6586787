/*
 * Holds a single static endpoint URL as a string constant.
 */
package com.jalralor.snacks.pay.ali;

@Deprecated
public class Constant {
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
