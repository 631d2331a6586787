/*
 * OrderDishUpdatedEvent subtype with no fields of its own; built with the default constructor, its
 * dishId and count stay 0.
 */
package com.jalralor.snacks.event;

public class OrderDishClearedEvent extends OrderDishUpdatedEvent {

}
