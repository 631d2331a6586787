/*
 * Empty class with no fields; its type alone signals a passed wallet check.
 */
package com.jalralor.snacks.event;

public class CheckWalletPassedEvent {
}
