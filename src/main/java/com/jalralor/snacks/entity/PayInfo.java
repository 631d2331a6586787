/*
 * Holds the payment mode, URL and signature plus a nested TenPayInfo block, and prints itself as
 * JSON.
 */
package com.jalralor.snacks.entity;

import com.google.gson.Gson;

public class PayInfo {
	public int payMode;
	public String payUrl;
	public String paySign;

	public TenPayInfo wxPay;

	/**
	 * Builds a new Gson on each call and serialises every field, including wxPay.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public class TenPayInfo {
		public String partnerid;
		public String prepayid;
		public String packageStr;
		public String noncestr;
		public String timestamp;
		public String sign;
	}

}
