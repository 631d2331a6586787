/*
 * Carries the orderNo of the order whose feedback succeeded.
 */
package com.jalralor.snacks.event;

public class FeedBackSuccessEvent {
	public String orderNo;

	public FeedBackSuccessEvent(String orderNo) {
		this.orderNo = orderNo;
	}
}
