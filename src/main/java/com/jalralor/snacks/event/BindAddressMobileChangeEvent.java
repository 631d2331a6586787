package com.jalralor.snacks.event;

/**
 * Carries the phone number just verified for an address.
 */
public class BindAddressMobileChangeEvent {

	private String mMobile;

	public BindAddressMobileChangeEvent(String mobile) {
		this.mMobile = mobile;
	}

	public String getMobile() {
		return mMobile;
	}
}
