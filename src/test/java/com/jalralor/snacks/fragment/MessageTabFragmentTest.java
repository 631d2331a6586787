/*
 * Shows MessageTabFragment as its own screen for a logged-in user and checks the notices tab and
 * the mail tab. The Hosts rule hands over each screen the app starts. The notices tab shows an
 * unread badge. Opening both notices opens their pages titled after them, then clears the unread
 * mark and hides the badge. The mail tab loads one message once it is selected.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.Hosts;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.GeneralInfoManager_;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageTabFragmentTest {

    /**
     * Supplies, in order, each host screen the app starts; next returns the following one.
     */
    @Rule
    public final Hosts hosts = new Hosts();

    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @Test
    public void listsNoticesAndMailsAndReadingThemClearsTheBadgeAndOpensThePage() throws Exception {
        Backend.login("13700130001");
        GeneralInfoManager info = GeneralInfoManager_.getInstance_(App.get());
        // The general info is cleared and fetched again after log-in, so the badge and lists are
        // built from this user's state.
        info.clearGeneralInfo();
        info.getAppConfig();

        MessageTabFragment_.builder().build().showAsActivity();
        FragmentActivity host = (FragmentActivity) hosts.next();
        View noticeTip = host.findViewById(R.id.noticeTabView).findViewById(R.id.tip_imageView);
        // The tip image on the notices tab shows while there are unread notices.
        assertEquals(View.VISIBLE, noticeTip.getVisibility());
        List<?> tabs = host.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().getFragments();
        MessageListFragment notices = (MessageListFragment) tabs.get(0);
        // The tabs' child fragments come from the content fragment. The notices list fills
        // asynchronously and is waited on until it holds two items.
        assertTrue(Backend.waitFor(() -> notices.mAdapter.getCount() == 2, 5000));
        assertEquals("中关村店开业，配送范围扩大", notices.mAdapter.getItem(0).title);

        ListView list = notices.mListView;
        View row = list.getChildAt(0), date = row.findViewById(R.id.date);
        // Checks the date view is laid out with a width and ends inside its row, so it is not
        // pushed off the right edge.
        assertTrue("the date shows on its row", date.getWidth() > 0 && date.getRight() <= row.getWidth());
        for (int i = 0; i < 2; i++) {
            // Each click opens a page screen whose title is that notice's title.
            list.performItemClick(list.getChildAt(i), i, i);
            FragmentActivity page = (FragmentActivity) hosts.next();
            assertEquals(notices.mAdapter.getItem(i).title, page.getTitle().toString());
        }
        // Only after both notices are read does the second one's unread count reach 0 and the
        // tab's tip hide.
        assertTrue(Backend.waitFor(() -> notices.mAdapter.getItem(1).unread == 0, 5000));
        assertEquals(View.GONE, noticeTip.getVisibility());

        host.findViewById(R.id.mailTabView).performClick();
        // The mail tab's fragment is created when the tab is selected, so the wait covers both its
        // appearing and its list loading one item.
        assertTrue(Backend.waitFor(() -> tabs.size() == 2
                && ((MessageListFragment) tabs.get(1)).mAdapter.getCount() == 1, 5000));
        assertEquals("欢迎来到小夜猫", ((MessageListFragment) tabs.get(1)).mAdapter.getItem(0).title);
    }
}
