/*
 * Shows HostFragment and WebViewFragment each as a screen of its own and checks what their rows
 * and links start. The show helper starts the fragment from a NoticeActivity_ screen and checks
 * the started intent targets FragmentHostActivity. It then builds that host from the intent.
 * Started screens are read from the application's queue of started intents, not launched.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.activity.OldScreens.click;
import static com.jalralor.snacks.activity.OldScreens.content;
import static com.jalralor.snacks.activity.OldScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalralor.skel.app.BaseFragment;
import com.jalralor.skel.app.FragmentHostActivity;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.activity.NoticeActivity_;
import com.jalralor.snacks.activity.OrderListActivity_;
import com.jalralor.snacks.activity.ShopDetailActivity_;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.manager.GeneralInfoManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old screens' fragments HostFragment and WebViewFragment, shown as screens of their own. */
@RunWith(RobolectricTestRunner.class)
public class OldFragmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Takes the next started intent from Robolectric's queue; each call consumes one, so the order
     * of calls matters.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Shows the fragment from a started screen and returns the host screen the app started. */
    private Activity show(BaseFragment fragment) {
        // showAsActivity needs a running activity to start from, so a NoticeActivity_ is set up
        // only for that.
        Activity from = Robolectric.buildActivity(NoticeActivity_.class).setup().get();
        fragment.showAsActivity(from);
        Intent host = next();
        assertEquals(FragmentHostActivity.class.getName(), host.getComponent().getClassName());
        // Building the host from the captured intent gives it the fragment class and arguments the
        // app packed, as a real launch would.
        return Robolectric.buildActivity(FragmentHostActivity.class, host).setup().get();
    }

    /** HostFragment ("my" page): its rows open the orders, help page and log-in screens. */
    @Test
    public void hostFragmentOpensItsRows() throws Exception {
        Activity a = show(HostFragment_.builder().build());
        assertNotNull(find(content(a), "我的优惠券"));
        click(content(a), "登录");
        assertEquals(LoginActivity_.class.getName(), next().getComponent().getClassName());
        ListView rows = a.findViewById(R.id.host_ListView);
        // performItemClick counts the list header, so index 1 is the first real row, the orders
        // row.
        shadowOf(rows).performItemClick(1); // row 0 is the header
        assertEquals(OrderListActivity_.class.getName(), next().getComponent().getClassName());
        // Row 8 passes the help centre URL from the general info, which loads asynchronously, so
        // the test waits until it is non-empty.
        assertTrue(Backend.waitFor(() -> !TextUtils.isEmpty(GeneralInfoManager_.getInstance_(app).getHelpCenterUrl()), 5000));
        shadowOf(rows).performItemClick(8);
        Intent help = next();
        assertEquals(WebActivity_.class.getName(), help.getComponent().getClassName());
        // The help row starts WebActivity_ with that URL under "key_url".
        assertEquals(GeneralInfoManager_.getInstance_(app).getHelpCenterUrl(), help.getStringExtra("key_url"));
    }

    /** WebViewFragment (key_url): loads the page, takes the page's title and opens a shop link. */
    @Test
    public void webViewFragmentLoadsAndOpensShop() throws Exception {
        // The page address is taken from the "snacks.server" system property, so it points at the
        // running backend.
        String url = System.getProperty("snacks.server") + "/h5/help";
        Activity a = show(WebViewFragment_.builder().arg("key_url", url).build());
        WebView web = a.findViewById(R.id.fragment_help_WebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Calling the web chrome client directly plays a page's title arriving; the fragment
        // copies it into the activity's title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "帮助中心");
        assertEquals("帮助中心", a.getTitle().toString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pdsnacks://shop_detail?shopId=3&shopName=老地方烧烤");
        Intent shop = next();
        assertEquals(ShopDetailActivity_.class.getName(), shop.getComponent().getClassName());
        assertEquals(3L, shop.getLongExtra("extra_shop_id", 0));
        assertEquals("老地方烧烤", shop.getStringExtra("extra_shop_name"));
    }
}
