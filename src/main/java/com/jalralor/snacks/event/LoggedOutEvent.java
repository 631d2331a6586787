/*
 * LoggedEvent subtype with no state of its own, marking a logout.
 */
package com.jalralor.snacks.event;

public class LoggedOutEvent extends LoggedEvent {

	public LoggedOutEvent() {
		super();
	}

}
