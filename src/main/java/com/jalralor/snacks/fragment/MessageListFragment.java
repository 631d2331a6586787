/*
 * Paged list of messages in which the type argument picks the title and is passed to both the load
 * call and the read call. The base class calls onLoadData for each page and onCreateAdapter for
 * the item views. Tapping an unread item marks it read on a background thread; an item with a
 * title also opens its news URL in a web page. After the server call succeeds, the item's unread
 * flag is cleared on the UI thread and the list is redrawn.
 */
package com.jalralor.snacks.fragment;

import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;

import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.MessageInfo;
import com.jalralor.snacks.manager.MessageManager;
import com.jalralor.snacks.view.EmptyView_;
import com.jalralor.snacks.view.item.MessageItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

@EFragment
public class MessageListFragment extends BaseCardListFragment<MessageInfo> {
    @Bean
    MessageManager mMessageManager;

    /**
     * Type 1 titles the screen as notifications and any other value as private messages; the value
     * is passed unchanged to the manager.
     */
    @FragmentArg
    int type;

    @AfterViews
    void init() {
        if (type == 1) {
            setTitle("消息");
        } else {
            setTitle("私信");
        }
        // Fully opaque black, since the alpha byte is FF.
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        mListView.setEmptyView(
            EmptyView_.build(App.get()).
                image(R.drawable.no_message).
                text("没有消息"));
    }

    @Override
    protected Collection<MessageInfo> onLoadData(int pageNo) throws IOException {
        return mMessageManager.getMessageListByType(type, pageNo);
    }

    @Override
    protected ArrayAdapter<MessageInfo> onCreateAdapter() {
        return new ViewBinderAdapter<>(MessageItemView_.class);
    }

    @Override
    protected void onItemClicked(MessageInfo item) {
        // Marking as read runs in the background, so the web page opens without waiting; if it
        // fails, the error is only printed and unread stays 1.
        if (item.unread == 1) {
            readMessage(item);
        }
        if (item.title != null) {
            WebFragment_.builder().
                title(item.title).
                url(item.newsUrl).
                build().showAsActivity();
        }

    }

    @Background
    void readMessage(MessageInfo item) {
        try {
            mMessageManager.readMessege(item, type);
            updateState(item);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void updateState(MessageInfo item) {
        // The flag is changed on the UI thread, so the adapter sees the new value when
        // notifyChanged redraws the list.
        item.unread = 0;
        notifyChanged();
    }
}
