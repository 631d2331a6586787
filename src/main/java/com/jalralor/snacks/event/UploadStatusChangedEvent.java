/*
 * Reports a new status for the upload of a local Uri, optionally with the remote address the
 * upload produced.
 */
package com.jalralor.snacks.event;

import android.net.Uri;

/**
 * 上传文件状态更改事件
 */
public class UploadStatusChangedEvent {

    /**
     * Delegates to the three-argument form, so the remote address stays null.
     */
    public UploadStatusChangedEvent(Uri uri, int mStatus) {
        this(uri, mStatus, null);
    }

    public UploadStatusChangedEvent(Uri uri, int mStatus, String remote) {
        this.mUri = uri;
        this.mStatus = mStatus;
        this.mRemoteUri = remote;
    }

    /**
     * Lets a listener match the event to its own upload by comparing the stored Uri with
     * Uri.equals.
     */
    public boolean isValidFor(Uri uri) {
        return mUri.equals(uri);
    }

    private Uri mUri;
    private String mRemoteUri;
    private int mStatus;

    public int getStatus() {
        return mStatus;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

}
