package com.jalralor.snacks.event;

import com.jalralor.snacks.entity.AddressInfo;

/**
 * Carries the address the user picked for the current order.
 */
public class AddressSelectEvent extends BaseEvent {

	private AddressInfo mAddressInfo;

	public AddressSelectEvent(AddressInfo addressInfo) {
		this.mAddressInfo = addressInfo;
	}

	public AddressInfo getAddressInfo() {
		return mAddressInfo;
	}
}
