/*
 * Empty BaseEvent subtype that carries no data about the address.
 */
package com.jalralor.snacks.event;

public class AddressAddEvent extends BaseEvent {
}
