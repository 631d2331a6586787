/*
 * Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK (not served here):
 * the answer to an update check. Status 0: an update (with its response), 1: no update,
 * 2: not on Wi-Fi, 3: timed out.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
