/*
 * Event that carries the order number of a deleted order.
 */
package com.jalralor.snacks.event;

public class OrderDeletedEvent {
	String mOrderNo;

	public OrderDeletedEvent(String orderNo) {
		mOrderNo = orderNo;
	}

	public String getOrderNo() {
		return mOrderNo;
	}
}
