/*
 * Stand-in for com.umeng.fb.SyncListener of the Umeng feedback SDK (Umeng's user-feedback
 * service, which cannot be had here): what a Conversation.sync() reports, on the main thread.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    /** The developers' replies that arrived with this sync. */
    void onReceiveDevReply(List<Reply> replyList);

    /** The user's replies that this sync sent. */
    void onSendUserReply(List<Reply> replyList);
}
