/*
 * Event that carries newly received general information to its subscribers.
 */
package com.jalralor.snacks.event;

import com.jalralor.snacks.entity.GeneralInfo;

public class NewMessageEvent {

	public GeneralInfo mGeneralInfo;

	public NewMessageEvent(GeneralInfo info) {
		mGeneralInfo = info;
	}
}
