/*
 * One wallet transaction record: time, order number, action type and amount.
 */
package com.jalralor.snacks.entity;

public class WalletUseInfo {
	public String createOn;
	public String orderNo;
	public String actType;
	public double amount;
}
