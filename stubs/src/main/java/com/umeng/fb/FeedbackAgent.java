/*
 * Stand-in for com.umeng.fb.FeedbackAgent of the Umeng feedback SDK (Umeng's user-feedback
 * service, which cannot be had here). It hands out the one conversation of this device, which
 * the stand-in Conversation keeps on the device.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The conversation between this device's user and the developers. */
    public Conversation getDefaultConversation() {
        return new Conversation(mContext);
    }
}
