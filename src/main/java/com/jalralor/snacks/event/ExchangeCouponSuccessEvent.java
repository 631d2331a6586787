/*
 * Empty class with no fields; its type alone is the signal.
 */
package com.jalralor.snacks.event;

public class ExchangeCouponSuccessEvent {
}
