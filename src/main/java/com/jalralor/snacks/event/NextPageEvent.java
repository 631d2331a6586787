/*
 * Carries a tagId, left at 0 when the no-argument constructor is used.
 */
package com.jalralor.snacks.event;

public class NextPageEvent {

	public int tagId;

	public NextPageEvent() {

	}

	public NextPageEvent(int tagId) {

		this.tagId = tagId;
	}

}
