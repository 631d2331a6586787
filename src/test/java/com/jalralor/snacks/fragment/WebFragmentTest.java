package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.UDID;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.Hosts;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    /**
     * Collects the activities started during a test; next() returns the one hosting the fragment.
     */
    @Rule
    public final Hosts hosts = new Hosts();

    private FragmentActivity host;
    private WebFragment page;
    private WebView webView;

    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @Before
    public void openPage() throws Exception {
        // Logging out and clearing the cart before each test fixes the starting state: user id 0
        // in the user agent and a cart count of 0.
        UserManager_.getInstance_(App.get()).logout();
        PlaceOrderManager_.getInstance_(App.get()).clear();
        WebFragment_.builder().url(Backend.server().url() + "/h5/news/1").build().showAsActivity();
        host = (FragmentActivity) hosts.next();
        // The fragment sits in the activity's content container, and its root view is the WebView
        // itself, so the cast below holds.
        page = (WebFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        webView = (WebView) page.getView();
    }

    private boolean tap(String url) {
        // true means the client handled the URL itself; false leaves the URL for the WebView to
        // load.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private Intent nextStarted() {
        // Each call removes one started intent, so reading it right after a tap gets the screen
        // that tap started.
        return shadowOf(App.get()).getNextStartedActivity();
    }

    @Test
    public void loadsThePageAddsDishesFromItAndClosesOnPaid() throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(Backend.server().url() + "/h5/news/1", shadow.getLastLoadedUrl());
        // While logged out, the user agent ends with user id 0 and the device id.
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" yexiao/1.0.0 userInfoId/0 uuid/" + UDID.get()));
        // The title is delivered as the chrome client would deliver it; once the looper runs, the
        // host's title matches it.
        shadow.getWebChromeClient().onReceivedTitle(webView, "小夜猫夜宵节开幕啦");
        Backend.idle(100);
        assertEquals("小夜猫夜宵节开幕啦", host.getTitle().toString());

        // menuId and amount are paired by position: 1001 gets 2 and 1002 gets 1, a total of 3. The
        // page's callBackMethod is then called with that total, giving app.cart(3).
        assertTrue(tap("pdsnacks://page/menu?menuId=1001,1002&amount=2,1&callBackMethod=app.cart"));
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(App.get());
        assertTrue(Backend.waitFor(() -> cart.getTotalCount() == 3, 5000));
        assertEquals(2, cart.getDishCount(1001));
        assertEquals("app.cart(3)", shadow.getLastEvaluatedJavascript());
        // The JavaScript interface registered as BaseWeb is the fragment itself, so its methods
        // are called here the way the page would call them.
        WebFragment bridge = (WebFragment) shadow.getJavascriptInterface("BaseWeb");
        assertEquals(3, bridge.clientCartCount());
        // Adding one more 1002 through the bridge raises its count from 1 to 2.
        assertTrue(bridge.operateMenuOrder(1002, 1));
        assertTrue(Backend.waitFor(() -> cart.getDishCount(1002) == 2, 5000));

        // A pay callback with result=success closes the host screen.
        assertTrue(tap("http://api.shop.example/pay/wap/callback?out_trade_no=1&result=success"));
        Backend.idle(100);
        assertTrue(host.isFinishing());
    }

    @Test
    public void linksKeepTheirLoginGatesAndCallBackThePage() throws Exception {
        String here = Backend.server().url() + "/h5/news/1";
        // Each gated link is paired with the type code the login screen must receive. The login
        // intent also carries this page's URL under weburl.
        String[][] gated = {{"page/points", "13"}, {"page/wallet", "17"}, {"page/coupon", "22"},
                {"page/PersonalCoupon", "14"}};
        for (String[] link : gated) {
            assertTrue(tap("pdsnacks://" + link[0]));
            Intent login = nextStarted();
            assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
            assertEquals(Integer.parseInt(link[1]), login.getIntExtra("type", -1));
            assertEquals(here, login.getStringExtra("weburl"));
        }
        // A plain login link opens login with type 0. After logging in, the page's callback gets
        // true and the user agent no longer carries user id 0.
        assertTrue(tap("pdsnacks://Login?callBackMethod=app.logged"));
        assertEquals(0, nextStarted().getIntExtra("type", -1));
        Backend.login("13700130002");
        Backend.idle(200);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("app.logged(true)", shadow.getLastEvaluatedJavascript());
        assertFalse(webView.getSettings().getUserAgentString().contains("userInfoId/0 "));
        // Once the user is logged in, the same points link opens the points screen itself instead
        // of login.
        assertTrue(tap("pdsnacks://page/points"));
        assertEquals(PointsFragment_.class.getName(), nextStarted().getStringExtra("fragment_class"));
        assertTrue(tap("pdsnacks://shop_detail?shopId=201&shopName=%E8%80%81%E5%9C%B0%E6%96%B9"));
        assertEquals(RestaurantDetailFragment_.class.getName(),
                nextStarted().getStringExtra("fragment_class"));
        assertTrue(tap("pdsnacks://Evaluate"));
        // Evaluate opens the app's store listing through a market: URI.
        assertTrue(nextStarted().getDataString().startsWith("market://details?id="));

        assertTrue(tap("pdsnacks://page/menuView"));
        // With an empty cart, the menu-view link shows a toast and opens nothing.
        assertEquals("您还没有点餐", Hosts.toast());
        assertTrue(tap("pdsnacks://cart_count?callBackMethod=cb"));
        Backend.idle(100);
        assertEquals("cb(0)", shadow.getLastEvaluatedJavascript());
        // The WeChat share attempt ends in a failure toast here.
        assertTrue(tap("pdsnacks://share_weixin?type=all&title=t"));
        Backend.idle(100);
        assertEquals("分享失败", Hosts.toast());

        // 1004 is limited to 2 a user: a third one shows the limit dialog and is not added.
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(App.get());
        assertTrue(tap("pdsnacks://page/menu?menuId=1004&amount=2"));
        assertTrue(Backend.waitFor(() -> cart.getDishCount(1004) == 2, 5000));
        assertTrue(tap("pdsnacks://page/menu?menuId=1004&amount=1"));
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog2, 5000));
        assertEquals(2, cart.getDishCount(1004));

        assertTrue(tap("pdsnacks://share_init?type=all"));
        Backend.idle(100);
        // share_init turns on the fragment's options menu.
        assertTrue(page.hasOptionsMenu());
        // A failed pay callback is handled but keeps the screen open. An ordinary http link
        // returns false, so the WebView loads it.
        assertTrue(tap("http://api.shop.example/pay/wap/callback?out_trade_no=1&result=fail"));
        assertFalse(tap("http://example.com/next"));
        Backend.idle(100);
        assertFalse(host.isFinishing());
        // to_index closes the host screen.
        assertTrue(tap("pdsnacks://to_index"));
        Backend.idle(100);
        assertTrue(host.isFinishing());
    }
}
