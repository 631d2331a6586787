/*
 * Empty BaseEvent subtype that carries no city data itself.
 */
package com.jalralor.snacks.event;

public class CityChangeEvent extends BaseEvent {

}
