/*
 * Integer flags for yes/no values kept as numbers.
 */
package com.jalralor.snacks.utils;

public class Const {

	// 0.否 1.是
	public static final int TRUE = 0x01;
	public static final int FALSE = 0x00;
    
}
