/*
 * Builds a two-page message centre: a view pager of MessageListFragment pages and two tab views
 * above it. Swiping the pager or tapping a tab changes the selected tab. Both paths end in
 * selectTab, which highlights the tab that matches the pager's position. The tabs' unread dots are
 * read from GeneralInfoManager when the screen is built. Each MessageNumberUpdateEvent reads one
 * tab's dot again.
 */
package com.jalralor.snacks.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalralor.snacks.R;
import com.jalralor.snacks.event.MessageNumberUpdateEvent;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.view.TabView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Message centre: two tabs, notices (MessageListFragment type 1, "消息") and private messages
 * (type 2, "私信"), each with a dot while it has unread messages.
 */
@EFragment(R.layout.frag_message_tab)
public class MessageTabFragment extends PinBaseFragment {

    /**
     * These values are used both as the list page's type and as the type carried by the update
     * event.
     */
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_MAIL = 2;

    @ViewById
    TabView noticeTabView;
    @ViewById
    TabView mailTabView;
    @ViewById
    ViewPager viewPager;
    @Bean
    GeneralInfoManager mGeneralInfoManager;

    @AfterViews
    void init() {
        setTitle("消息中心");
        noticeTabView.name("消息").tip(mGeneralInfoManager.getNesRemind());
        mailTabView.name("私信").tip(mGeneralInfoManager.getMailRemind());
        // Pages are built through the child fragment manager, so they belong to this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 builds the notice list (type 1); any other position builds the
                // private message list (type 2).
                return MessageListFragment_.builder()
                        .type(position == 0 ? TYPE_NOTICE : TYPE_MAIL)
                        .build();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page listener only fires on a change of page, so the tab for the starting page is
        // highlighted here.
        selectTab(viewPager.getCurrentItem());
    }

    @Click(R.id.noticeTabView)
    void showNotices() {
        // Moving the pager fires onPageSelected, which highlights the tab, so the click does not
        // do that itself.
        viewPager.setCurrentItem(0);
    }

    @Click(R.id.mailTabView)
    void showMails() {
        viewPager.setCurrentItem(1);
    }

    private void selectTab(int position) {
        noticeTabView.setSelected(position == 0);
        mailTabView.setSelected(position == 1);
    }

    /**
     * Reading a message lowers its counter (type 1 notices, 2 private messages); the tab's dot
     * follows it.
     */
    public void onEventMainThread(MessageNumberUpdateEvent event) {
        // Any type other than 1 updates the private message tab; for example, type 2 reads
        // getMailRemind again.
        if (event.type == TYPE_NOTICE) {
            noticeTabView.tip(mGeneralInfoManager.getNesRemind());
        } else {
            mailTabView.tip(mGeneralInfoManager.getMailRemind());
        }
    }
}
