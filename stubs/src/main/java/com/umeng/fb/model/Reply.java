/*
 * Stand-in for com.umeng.fb.model.Reply of the Umeng feedback SDK (Umeng's user-feedback
 * service, which cannot be had here): one message of a feedback conversation, the user's or a
 * developer's.
 */
package com.umeng.fb.model;

public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    static final String STATUS_NOT_SENT = "not_sent";
    static final String STATUS_SENT = "sent";

    public String content;
    /** {@link #TYPE_USER_REPLY} or {@link #TYPE_DEV_REPLY}. */
    public String type;
    /** Epoch milliseconds. */
    public long created_at;
    String status;

    Reply(String content, String type, long createdAt, String status) {
        this.content = content;
        this.type = type;
        this.created_at = createdAt;
        this.status = status;
    }
}
