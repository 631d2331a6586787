/*
 * Integer codes for boolean flags: 1 means true, 0 means false.
 */
package com.jalralor.utils;

public class Const {
    public static final int TRUE = 1;
    public static final int FALSE = 0;
}
