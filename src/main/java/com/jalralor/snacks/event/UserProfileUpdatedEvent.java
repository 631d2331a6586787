/*
 * Empty BaseEvent subtype; its type alone marks a profile update.
 */
package com.jalralor.snacks.event;

public class UserProfileUpdatedEvent extends BaseEvent {

}
