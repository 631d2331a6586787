/*
 * Stateless event; its no-argument constructor does nothing.
 */
package com.jalralor.snacks.event;

public class ToIndexEvent {

	public ToIndexEvent() {
	}

}
