/*
 * Stand-in for com.umeng.fb.model.Conversation of the Umeng feedback SDK (Umeng's user-feedback
 * service, which cannot be had here). The conversation is kept on the device (shared
 * preferences). A sync marks the user's unsent replies as sent and answers, on the main thread,
 * with no new developer reply, since there is no feedback service to answer.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static final String PREFS_NAME = "umeng_feedback";
    private static final String KEY_DEFAULT = "default_conversation";

    private final SharedPreferences mPrefs;
    private final List<Reply> mReplies = new ArrayList<Reply>();

    /** Used by FeedbackAgent: the device's stored conversation. */
    public Conversation(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        load();
    }

    /** The replies, oldest first; the list is live and grows as replies are added. */
    public List<Reply> getReplyList() {
        return mReplies;
    }

    public void addUserReply(String content) {
        mReplies.add(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis(),
                Reply.STATUS_NOT_SENT));
        save();
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        for (Reply reply : mReplies) {
            if (Reply.TYPE_USER_REPLY.equals(reply.type) && Reply.STATUS_NOT_SENT.equals(reply.status)) {
                reply.status = Reply.STATUS_SENT;
                sent.add(reply);
            }
        }
        save();
        // Nothing goes over the network and no developer reply ever arrives, unlike the SDK, which
        // syncs with Umeng's feedback server.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveDevReply(new ArrayList<Reply>());
                    listener.onSendUserReply(sent);
                }
            }
        });
    }

    private void load() {
        try {
            JSONArray array = new JSONArray(mPrefs.getString(KEY_DEFAULT, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                mReplies.add(new Reply(item.optString("content"), item.optString("type"),
                        item.optLong("created_at"), item.optString("status")));
            }
        } catch (JSONException e) {
            mReplies.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : mReplies) {
                array.put(new JSONObject()
                        .put("content", reply.content)
                        .put("type", reply.type)
                        .put("created_at", reply.created_at)
                        .put("status", reply.status));
            }
        } catch (JSONException e) {
            return;
        }
        mPrefs.edit().putString(KEY_DEFAULT, array.toString()).apply();
    }
}
