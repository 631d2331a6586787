/*
 * Shows the user's feedback conversation as a chat list and lets them add messages to it. The
 * adapter is built straight over the conversation's reply list. Sending adds a reply to that list,
 * refreshes the list and then syncs. Each sync refreshes the list again when developer replies
 * come back. The list is scrolled to its last item after each change, so the newest message stays
 * in view.
 */
package com.jalralor.snacks.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.PinBaseAdapter;
import com.jalralor.snacks.utils.PinTimeUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 意见反馈: the user's feedback conversation with the developers (Umeng feedback). The user's
 * messages sit on the right, the developers' replies on the left; each send is synced at once.
 */
@EFragment(R.layout.frag_conversation)
public class ConverstionFragment extends PinBaseFragment {

    @ViewById
    ListView replyListView;
    @ViewById
    EditText replyEditText;

    Conversation mConversation;
    PinBaseAdapter<Reply> mAdapter;

    @AfterViews
    void init() {
        setTitle("意见反馈");
        // The default conversation from the feedback agent; its reply list is the one the adapter
        // reads.
        mConversation = new FeedbackAgent(getActivity()).getDefaultConversation();
        // The adapter shows the conversation's own list, which grows as replies are added.
        mAdapter = new PinBaseAdapter<Reply>(R.layout.item_conversation_reply, mConversation.getReplyList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; only a missing row is inflated, and every field is set again
                // below, so a reused row keeps nothing from its last reply.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.item_conversation_reply, parent, false);
                }
                Reply reply = getItem(position);
                ((LinearLayout) convertView).setGravity(Reply.TYPE_DEV_REPLY.equals(reply.type)
                        ? Gravity.LEFT : Gravity.RIGHT);
                ((TextView) convertView.findViewById(R.id.reply_content_TextView)).setText(reply.content);
                ((TextView) convertView.findViewById(R.id.reply_time_TextView))
                        .setText(PinTimeUtils.getTime(reply.created_at));
                return convertView;
            }
        };
        replyListView.setAdapter(mAdapter);
        // Scrolls to the last reply, the newest one.
        replyListView.setSelection(mAdapter.getCount() - 1);
        // Fetches the developers' replies that came since the last visit.
        sync();
    }

    @Click(R.id.sendButton)
    void send() {
        String content = replyEditText.getText().toString().trim();
        // Input of only spaces trims to an empty string, so nothing is added or synced, and a
        // failure toast is shown instead.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showFailureToast("请输入反馈内容");
            return;
        }
        replyEditText.setText("");
        hideSoftInput(replyEditText.getWindowToken());
        // The reply goes into the list the adapter reads, so notifying the adapter is enough to
        // show it before the sync runs.
        mConversation.addUserReply(content);
        mAdapter.notifyDataSetChanged();
        replyListView.setSelection(mAdapter.getCount() - 1);
        // Sends the new reply and picks up any developer replies in the same round trip.
        sync();
    }

    private void sync() {
        mConversation.sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                // The list is redrawn only when developer replies arrived; a null or empty list
                // leaves the screen alone.
                if (replyList != null && !replyList.isEmpty()) {
                    mAdapter.notifyDataSetChanged();
                    replyListView.setSelection(mAdapter.getCount() - 1);
                }
            }

            @Override
            public void onSendUserReply(List<Reply> replyList) {
            }
        });
    }
}
