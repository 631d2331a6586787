/*
 * One Robolectric test of the feedback screen hosted by AccountScreens.show. It sends with an
 * empty input, which gives a toast and leaves the reply list unchanged. It then sends padded text,
 * which adds one row, clears the input and can be found by its unpadded text.
 * AccountScreens.closeScreens runs both before and after the test.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.AccountScreens.show;
import static com.jalralor.snacks.fragment.AccountScreens.text;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Feedback from the "我的" hub: what the user sends joins the conversation; nothing is not sent. */
@RunWith(RobolectricTestRunner.class)
public class ConverstionFragmentTest {
    @BeforeClass
    public static void backend() throws Exception {
        // The backend starts once for the class; unlike the other tests here, no FreshProcess
        // reset is used.
        Backend.start();
    }

    /**
     * Both annotations sit on one method, so leftover screens are closed before the test and again
     * after it.
     */
    @Before
    @After
    public void closeScreens() throws Exception {
        AccountScreens.closeScreens();
    }

    @Test
    public void sentFeedbackJoinsTheConversation() throws Exception {
        FragmentActivity feedback = show(ConverstionFragment_.builder().build());
        ListView replies = feedback.findViewById(R.id.replyListView);
        // The row count before any send is the baseline for both checks.
        int before = replies.getAdapter().getCount();
        feedback.findViewById(R.id.sendButton).performClick();
        // Idling the main looper runs the work posted by the click before the toast and the list
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入反馈内容", toast());
        assertEquals(before, replies.getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.replyEditText)).setText("  希望多些烧烤  ");
        feedback.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, replies.getAdapter().getCount());
        // A successful send clears the input field.
        assertEquals("", ((EditText) feedback.findViewById(R.id.replyEditText)).getText().toString());
        // The new reply is found by its text without the surrounding spaces.
        assertNotNull(text(replies, "希望多些烧烤"));
    }
}
