/*
 * Lists messages fetched page by page, marks opened ones as read in shared preferences, and opens
 * each message in a web view. AndroidAnnotations binds the views and manager; init runs after the
 * views exist and loads the first page. Every load goes through beforeGetList, which shows the
 * loading state and calls getList on a background thread; getList hands the page to updateList on
 * the UI thread or reports failure through handleException. The adapter is shared state: load-more
 * takes its count as the next offset, and the error-view retry drops it so that a fresh list
 * starts at offset 0.
 */
package com.jalralor.snacks.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.libs.network.exception.DataException;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.MessageListAdapter;
import com.jalralor.snacks.controls.MultiStateListListener;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.snacks.entity.MessageInfo;
import com.jalralor.snacks.manager.MessageManager;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ViewUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@EActivity(R.layout.fragment_message_list)
public class MessagesActivity extends PinBaseActivity implements MultiStateListListener {

    /**
     * Its newMessageId value stores the ids of opened messages joined by dashes.
     */
    @Pref
    LocalInfoPref_ mPref;
    @ViewById(R.id.fragment_message_list_MultiStateListView)
    PinListView mFragmentMessageListMultiStateListView;
    /**
     * Null until the first page arrives; updateList creates it and later pages are appended to it.
     */
    MessageListAdapter mMessageListAdapter;
    @Bean
    MessageManager mMessageManager;
    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @AfterViews
    protected void init() {
        setTitle("消息");

        // The refresh listener is empty, so the layout only shows progress that this class sets
        // and clears.
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(0)
                .listener(new uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                })
                .setup(mPullToRefreshLayout);
        mPullToRefreshLayout.setRefreshing(true);

        beforeGetList(0);
        mFragmentMessageListMultiStateListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the adapter makes updateList build a new one from the reloaded first
                // page instead of appending to the old rows.
                mMessageListAdapter = null;
                beforeGetList(0);
            }
        });

        mFragmentMessageListMultiStateListView.setOnLoadMoreListener(new PinListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The number of rows already loaded is the offset of the next page, so with 40
                // rows loaded the next request asks from offset 40.
                beforeGetList(mMessageListAdapter.getCount());
            }
        });

        mFragmentMessageListMultiStateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageInfo item = mMessageListAdapter.getItem(position);
                boolean found = false;
                // The stored string is split on dashes and compared as text with the item's id;
                // for example a stored value of -3-7 splits into an empty string, 3 and 7, so id 7
                // counts as already read.
                String[] messageIds = mPref.newMessageId().get().split("-");
                for (String messageId : messageIds) {
                    if (TextUtils.equals(messageId, String.valueOf(item.newsId))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // An unseen id is appended with a dash, so clicking id 5 turns -3-7 into
                    // -3-7-5; the check above keeps an id from being stored twice.
                    mPref.newMessageId().put(mPref.newMessageId().get() + "-" + item.newsId);
                }
                // Redraws the rows after the read list has changed.
                mMessageListAdapter.notifyDataSetChanged();
                // The generated WebActivity_ is started with the message title and link under the
                // keys key_title and key_url.
                Intent intent = new Intent(mContext, WebActivity_.class);
                intent.putExtra("key_title", item.title);
                intent.putExtra("key_url", item.newsUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the UI thread to show the loading view and indicator before the background fetch
     * starts.
     */
    protected void beforeGetList(int offset) {
        mFragmentMessageListMultiStateListView.showLoadingView();
        mPullToRefreshLayout.setRefreshing(true);
        getList(offset);
    }

    @Background
    @Override
    public void getList(int offset) {
        // Runs on a background thread and asks the manager for type 1 messages starting at the
        // offset.
        try {
            List<MessageInfo> list = mMessageManager.getMessageListByType(1, offset);
            updateList(list);
        } catch (DataException e) {
            // A data error shows a toast and also goes to the error view, while other I/O failures
            // go to the error view only.
            ToastUtils.showFailureToast(R.string.toast_data_error);
            handleException(e);
        } catch (IOException e) {
            handleException(e);
        } finally {
            // The finally block turns off the indicator on the UI thread after success and after
            // either failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    @UiThread
    public void updateList(List list) {
        // A page with fewer than 20 items is treated as the last one and stops further load-more.
        // An empty result with nothing loaded shows the empty view with its own text and icon.
        if (list.size() == 0 && (mMessageListAdapter == null || mMessageListAdapter.getCount() == 0)) {
            // The empty view's text and top icon are set each time it is shown.
            TextView textView = (TextView) mFragmentMessageListMultiStateListView.getEmptyView().findViewById(R.id.common_empty_text);
            textView.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.view_main_message_empty)));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_message_empty, 0, 0);
            mFragmentMessageListMultiStateListView.showEmptyView();
        } else if (list.size() < 20) {
            mFragmentMessageListMultiStateListView.onNoData();
        } else {
            mFragmentMessageListMultiStateListView.onComplete();
        }
        // The first page creates the adapter, and later pages are appended to it. A retry from
        // offset 0 drops the old adapter, so the first page creates a new one.
        if (mMessageListAdapter == null) {
            mMessageListAdapter = new MessageListAdapter(list);
            mFragmentMessageListMultiStateListView.setAdapter(mMessageListAdapter);
        } else {
            mMessageListAdapter.addAll(list);
        }
    }

    @Override
    @UiThread
    public void handleException(IOException e) {
        // Shows the error view, whose click listener set in init reloads from offset 0, and
        // signals the error to the list's load-more handling.
        mFragmentMessageListMultiStateListView.showErrorView();
        mFragmentMessageListMultiStateListView.onError();
    }
}
