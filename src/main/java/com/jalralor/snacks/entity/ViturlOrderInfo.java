/*
 * Order detail that adds a total price field to the inherited fields.
 */
package com.jalralor.snacks.entity;

public class ViturlOrderInfo extends OrderDetailInfo{
	
	public double totalPrice;//实付金额
	
}
