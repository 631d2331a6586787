package com.jalralor.skel.event;

/**
 * Posted by the drawer activities when the navigation drawer has opened.
 */
public class NavigationDrawerOpenedEvent {
}
