/*
 * Holds the custom permission name string, under a nested permission class.
 */
package com.jalralor.snacks;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.jalralor.snacks.permission.JPUSH_MESSAGE";
    }
}
