/*
 * One recharge record with order number, time, product, value and pay mode.
 */
package com.jalralor.snacks.entity;

public class RechargeInfo {
	public String orderNo;
	public String createOn;
	public String productName;
	public double chargeValue;
	public String payMode;
}
