/*
 * Carries the city code and name of the new default address, both set by the constructor.
 */
package com.jalralor.snacks.event;

public class DefaultAddressChangeEvent {
	public String cityCode;
	public String cityName;

	public DefaultAddressChangeEvent(String cityCode, String cityName) {
		this.cityCode = cityCode;
		this.cityName = cityName;
	}
}
