package com.jalralor.skel.event;

import android.content.Intent;

/**
 * Posted by the host activity of a fragment shown with BaseFragment.showAsActivity when it receives
 * an activity result, so the fragments it shows can pick the result up from the bus.
 */
public class OnActivityResultEvent {

    private final int mRequestCode;
    private final int mResultCode;
    private final Intent mData;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent data) {
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mData = data;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    /**
     * May be null when the finished activity set no result data.
     */
    public Intent getData() {
        return mData;
    }
}
