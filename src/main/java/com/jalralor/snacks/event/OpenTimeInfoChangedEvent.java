/*
 * Empty BaseEvent subtype; its type alone signals the change.
 */
package com.jalralor.snacks.event;

public class OpenTimeInfoChangedEvent extends BaseEvent {

}
