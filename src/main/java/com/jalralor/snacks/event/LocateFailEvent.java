/*
 * Empty class with no fields; its type alone marks a failed location.
 */
package com.jalralor.snacks.event;

public class LocateFailEvent {

}
