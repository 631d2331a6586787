/*
 * Two static string constants, TAG and LIFECYCLE_TAG, used as fixed identifiers.
 */
package com.jalralor.skel.utils;

public class Constants {

    public static final String TAG = "APPSKEL";

    public static final String LIFECYCLE_TAG = "LIFECYCLE";

}
