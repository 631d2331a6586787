/*
 * Empty common supertype for several event classes; it holds no state.
 */
package com.jalralor.snacks.event;

public class BaseEvent {

}
