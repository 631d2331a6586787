/*
 * Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK (not served here): the
 * update an update check found. The stand-in never finds one, so it is never made.
 */
package com.umeng.update;

public final class UpdateResponse {

    private UpdateResponse() {
    }
}
