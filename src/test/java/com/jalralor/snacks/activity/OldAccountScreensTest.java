/*
 * Robolectric tests for the older account-side activities: each builds one activity directly,
 * drives its views and checks the result in LocalInfoPref_, in UserManager, on the server reached
 * through Backend, or in the intents it starts. Asynchronous loads are awaited with
 * Backend.waitFor, which polls a condition up to a time limit, or with Backend.idle. Started
 * intents are read back by next().
 */
package com.jalralor.snacks.activity;

import static com.jalralor.snacks.activity.OldScreens.click;
import static com.jalralor.snacks.activity.OldScreens.content;
import static com.jalralor.snacks.activity.OldScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/** The old account, city, message, setting and web screens, started as the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops one started intent from the shadow application, or null when none is left; Robolectric
     * hands them out newest first, so successive calls walk back through the starts.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** ChooseAcitivity lists the server's cities; a tap keeps the city and opens Home. */
    @Test
    public void chooseCitySavesAndOpensHome() throws Exception {
        // City 1 is stored first so the tap below is seen to change it.
        LocalInfoPref_ pref = new LocalInfoPref_(app);
        pref.cityId().put(1L);
        Activity a = Robolectric.buildActivity(ChooseAcitivity_.class).setup().get();
        assertTrue(Backend.waitFor(() -> find(content(a), "杭州") != null, 5000));
        assertNotNull(find(content(a), "上海"));
        ListView list = a.findViewById(R.id.ChooseCommunityListView);
        // The row is found by cityId 3 rather than by position, and items that are not CityInfo
        // are skipped; if no row has id 3, nothing is clicked and the asserts below fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object city = list.getAdapter().getItem(i);
            if (city instanceof CityInfo && ((CityInfo) city).cityId == 3) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertEquals(3L, (long) pref.cityId().get());
        assertEquals("杭州", pref.cityName().get());
        assertEquals(HomeActivity_.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Puts city 1 back, since the tap left city 3 stored.
        pref.cityId().put(1L);
    }

    /** MessagesActivity lists the notices; a tap marks one read and opens it in WebActivity. */
    @Test
    public void messagesOpenInWebPage() throws Exception {
        LocalInfoPref_ pref = new LocalInfoPref_(app);
        // The read marker is emptied first, so the value checked at the end can only come from
        // this tap.
        pref.newMessageId().put("");
        Activity a = Robolectric.buildActivity(MessagesActivity_.class).setup().get();
        ListView list = a.findViewById(R.id.fragment_message_list_MultiStateListView);
        assertTrue(Backend.waitFor(() -> find(list, "中关村店开业") != null, 5000));
        assertNotNull(find(list, "夜宵节"));
        assertNull(find(list, "即将过期"));
        // Row 0 is the first notice, whose full title is checked in the web intent below.
        shadowOf(list).performItemClick(0);
        Intent web = next();
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("中关村店开业，配送范围扩大", web.getStringExtra("key_title"));
        assertTrue(web.getStringExtra("key_url").startsWith("http"));
        assertTrue(pref.newMessageId().get().endsWith("-2"));
    }

    /** WebActivity (key_title, key_url) loads the page; a paid web-pay callback opens the order. */
    @Test
    public void webPageLoadsAndFollowsPayCallback() throws Exception {
        String url = System.getProperty("snacks.server") + "/h5/help";
        Intent i = new Intent(app, WebActivity_.class).putExtra("key_title", "帮助").putExtra("key_url", url);
        Activity a = Robolectric.buildActivity(WebActivity_.class, i).setup().get();
        WebView web = a.findViewById(R.id.fragment_help_WebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A title reported by the page must not replace the key_title text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面自己的标题");
        assertEquals("帮助", a.getTitle().toString());
        // A URL in the form of the web-pay callback, with result=success, is handed to the
        // WebViewClient as if the page had navigated there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://api.shop.example/pay/wap/callback?out_trade_no=2024060100001&result=success");
        assertTrue(a.isFinishing());
        // next() returns the newest start first: the detail for the order number in the callback,
        // then the order list, then Home, so Home was started first.
        Intent detail = next();
        assertEquals("2024060100001", detail.getStringExtra("order_no"));
        assertEquals(OrderListActivity_.class.getName(), next().getComponent().getClassName());
        assertEquals(HomeActivity_.class.getName(), next().getComponent().getClassName());
    }

    /** NoticeActivity shows the reminder setting and mirrors a change in the push tags. */
    @Test
    public void noticeSwitchSetsPushTag() throws Exception {
        LocalInfoPref_ pref = new LocalInfoPref_(app);
        pref.notifyOpen().put(true);
        Activity a = Robolectric.buildActivity(NoticeActivity_.class).setup().get();
        Switch s = a.findViewById(R.id.notify_ToggleButton);
        assertEquals("接收推送提醒", s.getText().toString());
        assertTrue(s.isChecked());
        // Turning the switch off must store false and leave no push tags. Turning it on again must
        // store true and set yexiao_start_tag.
        s.performClick();
        assertFalse(pref.notifyOpen().get());
        assertTrue(pushTags().isEmpty());
        s.performClick();
        assertTrue(pref.notifyOpen().get());
        assertTrue(pushTags().contains("yexiao_start_tag"));
    }

    /**
     * Reads the current push tags through the callback of JPushInterface.setAliasAndTags, called
     * with a null alias and null tags. Backend.idle(100) gives the callback time to fill the set
     * before it is returned.
     */
    private Set<String> pushTags() throws Exception {
        Set<String> tags = new HashSet<>();
        JPushInterface.setAliasAndTags(app, null, null, (code, alias, set) -> tags.addAll(set));
        Backend.idle(100);
        return tags;
    }

    /** UserProfileActivity shows the account, refuses an empty nickname and saves the profile. */
    @Test
    public void userProfileSaves() throws Exception {
        Backend.login("13700150031");
        UserManager users = UserManager_.getInstance_(app);
        Activity a = Robolectric.buildActivity(UserProfileActivity_.class).setup().get();
        assertNotNull(find(content(a), "13700150031"));
        // a tap at the right edge of a field showing no indicator focuses it as anywhere else
        EditText address = a.findViewById(R.id.address);
        // A touch 10 pixels in from the field's right edge, halfway down, sent as a down and an up
        // 50 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = address.getWidth() - 10, y = address.getHeight() / 2f;
        address.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        address.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(address.isFocused());
        EditText name = a.findViewById(R.id.name);
        // An empty nickname: after saving and waiting 300 ms, the activity must still be open.
        name.setText("");
        click(OldScreens.root(a), "保存");
        Backend.idle(300);
        assertFalse(a.isFinishing());
        name.setText("夜宵达人");
        ((EditText) a.findViewById(R.id.receiver)).setText("王五");
        // a new number, verified as the validate screen does it, is saved with the profile
        a.findViewById(R.id.editTel).performClick();
        // The phone row starts verification for a result; its intent is kept so the result can be
        // returned against it.
        Intent verify = shadowOf(a).getNextStartedActivityForResult().intent;
        // Instead of running the verify screen, the test performs its steps itself. It requests a
        // code, verifies it with the code the server last sent, and stores the new number in
        // UserManager.
        Server.smsCode("13700150034");
        Server.verifyPhoneNum("13700150034", Backend.server().lastSmsCode("13700150034"));
        users.updatePhoneNum("13700150034");
        shadowOf(a).receiveResult(verify, Activity.RESULT_OK, null);
        click(OldScreens.root(a), "保存");
        // Saving with a nickname now succeeds and finishes the activity. The profile is then read
        // back from UserManager and from the server's /user/load_info, which must hold the
        // nickname, the consignee and the new mobile.
        assertTrue(Backend.waitFor(a::isFinishing, 5000));
        assertEquals("夜宵达人", users.getUserInfo().nickName);
        UserInfo remote = new Request().path("/user/load_info").parseAs(UserInfo.class);
        assertEquals("夜宵达人", remote.nickName);
        assertEquals("王五", remote.consignee);
        assertEquals("13700150034", remote.loginMobile);
    }

    /** ValidatePhoneNumActivity sends a code to the phone, checks it and keeps the number. */
    @Test
    public void validatePhoneNumber() throws Exception {
        Backend.login("13700150032");
        Activity a = Robolectric.buildActivity(ValidatePhoneNumActivity_.class).setup().get();
        ValidatePhoneNumActivity v = (ValidatePhoneNumActivity) a;
        // Ten digits, one short of the number used below, so asking for a code must send nothing.
        v.mPhoneNumListItem.setDescription("1370015003");
        click(content(a), "获取验证码");
        Backend.idle(300);
        assertNull(Backend.server().lastSmsCode("1370015003"));
        v.mPhoneNumListItem.setDescription("13700150033");
        click(content(a), "获取验证码");
        // With eleven digits a code is sent and the countdown text appears.
        assertTrue(Backend.waitFor(() -> Backend.server().lastSmsCode("13700150033") != null, 5000));
        assertNotNull(find(content(a), "秒后重新获取"));
        // The code the server last sent is entered; verifying must finish with RESULT_OK and leave
        // the number in UserManager.
        v.mVerifyListItem.setDescription(Backend.server().lastSmsCode("13700150033"));
        click(content(a), "验证");
        assertTrue(Backend.waitFor(a::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13700150033", UserManager_.getInstance_(app).getPhoneNum());
    }
}
