/*
 * Holds the log tag that the network classes pass to Logger.
 */
package com.jalralor.libs.network;

public class Constants {

	public static final String TAG = "NETWORK";
	
}
