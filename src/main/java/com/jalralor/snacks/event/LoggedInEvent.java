/*
 * LoggedEvent subtype with no state of its own, marking a login.
 */
package com.jalralor.snacks.event;

public class LoggedInEvent extends LoggedEvent {

	public LoggedInEvent() {
		super();
	}

}
