/*
 * Reports a coupon added to or removed from the selection, with the action holding ACTION_ADD or
 * ACTION_REMOVE.
 */
package com.jalralor.snacks.event;

import com.jalralor.snacks.entity.CouponInfo;

public class SelectCouponUpdatedEvent extends BaseEvent {

	public static final int ACTION_ADD = 1;
	public static final int ACTION_REMOVE = 2;

	private int mAction;

	public int getAction() {
		return mAction;
	}

	public CouponInfo getCouponInfo() {
		return mCouponInfo;
	}

	private CouponInfo mCouponInfo;

	/**
	 * Leaves the action at 0 and the coupon null, matching neither ACTION constant.
	 */
	public SelectCouponUpdatedEvent() {

	}

	public SelectCouponUpdatedEvent(int action, CouponInfo couponInfo) {
		this.mAction = action;
		this.mCouponInfo = couponInfo;
	}

}
