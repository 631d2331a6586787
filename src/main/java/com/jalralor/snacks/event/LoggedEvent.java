/*
 * BaseEvent subtype with no state, the shared parent of the login and logout events.
 */
package com.jalralor.snacks.event;

public class LoggedEvent extends BaseEvent {

	public LoggedEvent() {
	}

}
