package com.jalralor.snacks.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.Hosts;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.jpush.JPushReceiverTest;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Rule
    public final Hosts hosts = new Hosts();

    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @Test
    public void openedNotificationsOpenTheOldScreensAndOtherActionsOpenNone() throws Exception {
        List<Intent> order = JPushReceiverTest.open("{\"type\":\"order\",\"orderNo\":\"N1\"}");
        assertTrue(JPushReceiverTest.names(order).containsAll(
                Arrays.asList("OrderListActivity_", "OrderDetailActivity_Bundle[{order_no=N1}]")));
        List<Intent> news = JPushReceiverTest.open(
                "{\"type\":\"news\",\"newsId\":7,\"title\":\"夜宵节\",\"url\":\"http://h5.shop.example/7\"}");
        assertTrue(JPushReceiverTest.names(news).contains("MessagesActivity_"));
        Intent page = news.get(news.size() - 1);
        for (Intent i : news) {
            page = i.getComponent().getClassName().equals(WebActivity_.class.getName()) ? i : page;
        }
        Activity web = hosts.open(page);
        assertEquals("http://h5.shop.example/7", shadowOf((WebView) web.findViewById(
                R.id.fragment_help_WebView)).getLastLoadedUrl());
        assertTrue(JPushReceiverTest.names(JPushReceiverTest.open("{\"type\":\"coupon\"}"))
                .containsAll(Arrays.asList("OrderListActivity_", "CouponActivity_")));

        Intent registered = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        registered.addCategory(App.get().getPackageName());
        registered.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "r1");
        App.get().sendBroadcast(registered);
        Backend.idle(100);
        assertNull(shadowOf(App.get()).getNextStartedActivity());
    }
}
