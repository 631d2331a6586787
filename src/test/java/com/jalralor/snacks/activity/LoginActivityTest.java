/*
 * Tests the phone login screen against the test server. It covers requesting an SMS or voice code,
 * logging in with the code the server recorded, the input checks, a failed social login and
 * backing out. It also checks which page opens after success for each gate type or web URL. Every
 * test starts logged out with the account screens closed, and closes them again afterwards. The
 * start helper builds a LoginActivity_ carrying the given type extra. The server's lastSmsCode
 * supplies the code the user would have received.
 */
package com.jalralor.snacks.activity;

import static com.jalralor.snacks.fragment.AccountScreens.content;
import static com.jalralor.snacks.fragment.AccountScreens.prompt;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralor.libs.view.checkedit.CheckEditView;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoginCancelEvent;
import com.jalralor.snacks.fragment.AccountScreens;
import com.jalralor.snacks.fragment.CouponListFragment_;
import com.jalralor.snacks.fragment.GiftFragment_;
import com.jalralor.snacks.fragment.OrderListFragment_;
import com.jalralor.snacks.fragment.PointsFragment_;
import com.jalralor.snacks.fragment.WalletFragment_;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.helper.LoginHelper;
import com.jalralor.snacks.manager.UserManager_;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in with a phone and the SMS code the stand-in sent, then the page the login gate named. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void loggedOut() throws Exception {
        // Screens are closed and the user logged out before each test, so each test begins at a
        // fresh, logged-out login screen.
        AccountScreens.closeScreens();
        UserManager_.getInstance_(app).logout();
    }

    @After
    public void tearDown() throws Exception {
        AccountScreens.closeScreens();
    }

    private LoginActivity_ start(int type) {
        // The type extra names the page to open after login; the tests pass 0 when no page is
        // wanted.
        Intent intent = LoginActivity_.intent(app).type(type).get();
        return Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
    }

    @Test
    public void smsCodeLogsInAndOpensTheGatedPage() throws Exception {
        final String mobile = "13700100001";
        // Type 11 is expected to lead to the order list once the user is logged in.
        final LoginActivity_ login = start(11);
        CheckEditView phone = login.findViewById(R.id.edt_mobile);
        final View getCode = login.findViewById(R.id.login_btn_get_code);
        phone.setText(mobile);
        getCode.performClick();
        // The request has completed once the server holds a code for this number; the 200 ms idle
        // then lets the countdown update the button.
        assertTrue(Backend.waitFor(() -> Backend.server().lastSmsCode(mobile) != null, 5000));
        Backend.idle(200);
        // While the countdown runs, the button is disabled and its text ends with the
        // seconds-remaining suffix.
        assertFalse(getCode.isEnabled());
        assertTrue(((TextView) getCode).getText().toString().endsWith("秒后重新获取"));

        ((CheckEditView) login.findViewById(R.id.edt_password)).setText(Backend.server().lastSmsCode(mobile));
        login.findViewById(R.id.btn_login).performClick();
        // The screen finishing marks the end of the login call; the user and phone are then
        // checked on UserManager.
        assertTrue(Backend.waitFor(login::isFinishing, 5000));
        assertTrue(UserManager_.getInstance_(app).isLoggedIn());
        assertEquals(mobile, UserManager_.getInstance_(app).getLoginPhoneNum());

        FragmentActivity next = (FragmentActivity) Backend.nextActivity();
        assertNotNull(next);
        assertTrue(next.getSupportFragmentManager().getFragments().get(0) instanceof OrderListFragment_);
    }

    @Test
    public void phoneAndCodeAreCheckedAndAWrongCodeKeepsTheUserOut() throws Exception {
        LoginActivity_ login = start(0);
        CheckEditView phone = login.findViewById(R.id.edt_mobile);
        View getCode = login.findViewById(R.id.login_btn_get_code);
        // A 10-digit number fails the phone check, so neither the code button nor the voice-code
        // button sends anything, and the code button stays enabled.
        phone.setText("1370010020");
        getCode.performClick();
        login.findViewById(R.id.login_btn_voice_code).performClick();
        Backend.idle(300);
        assertEquals(login.getString(R.string.login_input_phone), prompt());
        assertNull(Backend.server().lastSmsCode("1370010020"));
        assertTrue(getCode.isEnabled());

        phone.setText("13700100021");
        login.findViewById(R.id.btn_login).performClick();
        // With a valid phone and an empty code field, the prompt is the code field's not-empty
        // validator message.
        assertEquals(login.getString(com.jalralor.libs.view.checkedit.R.string.check_edit_view_not_empty_validator_message), prompt());

        ((CheckEditView) login.findViewById(R.id.edt_password)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        // 000000 is not the server's code, so the server's error arrives as a toast, this phone is
        // not logged in, and the screen stays open.
        assertTrue(Backend.waitFor(() -> "验证码错误或已过期".equals(toast()), 5000));
        assertNotEquals("13700100021", UserManager_.getInstance_(app).getLoginPhoneNum());
        assertFalse(login.isFinishing());
    }

    @Test
    public void voiceCodeSocialLogInAndBack() throws Exception {
        final String mobile = "13700100031";
        final LoginActivity_ login = start(0);
        assertEquals("no WeChat app here", View.GONE, login.findViewById(R.id.btn_login_wechat).getVisibility());
        ((CheckEditView) login.findViewById(R.id.edt_mobile)).setText(mobile);
        login.findViewById(R.id.login_btn_voice_code).performClick();
        // A voice-code request shows the voice introduction and still makes the server record a
        // code for the number.
        assertTrue(Backend.waitFor(() -> login.findViewById(R.id.txt_voice_intruduce).isShown(), 5000));
        assertNotNull(Backend.server().lastSmsCode(mobile));

        login.findViewById(R.id.btn_login_weibo).performClick();
        // Weibo authorisation fails here, which has to show a failure toast and leave the user not
        // logged in through the Sina platform.
        assertTrue(Backend.waitFor(() -> toast() != null && toast().startsWith("授权失败"), 5000));
        assertNotEquals(LoginHelper.PLATFORM_SINA, UserManager_.getInstance_(app).loggedInPlatform());
        assertFalse(login.isFinishing());

        // The listener counts LoginCancelEvent posts; it is unregistered in finally so it cannot
        // outlive this test.
        Cancels listener = new Cancels();
        EventBus.getDefault().register(listener);
        try {
            login.findViewById(R.id.iv_back).performClick();
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // Back has to post exactly one cancel event and finish the screen.
        assertEquals(1, listener.count);
        assertTrue(login.isFinishing());
    }

    @Test
    public void afterLogInTheGateTypeOrWebUrlNamesThePage() throws Exception {
        Backend.login("13700100051");
        // Parallel arrays: gate type types[i] must open pages[i]; both 12 and 22 lead to the
        // coupon list.
        int[] types = {12, 22, 13, 14, 17};
        Class<?>[] pages = {CouponListFragment_.class, CouponListFragment_.class, PointsFragment_.class,
                GiftFragment_.class, WalletFragment_.class};
        for (int i = 0; i < types.length; i++) {
            // onSuccess is called directly, skipping the form, because Backend.login has already
            // logged the user in.
            start(types[i]).onSuccess();
            assertEquals("type " + types[i], pages[i], content(Backend.nextActivity()).getClass());
        }
        String url = Backend.server().url() + "/h5/help";
        Intent intent = LoginActivity_.intent(app).type(0).weburl(url).get();
        // With type 0 and a weburl, success opens a WebFragment_ whose url argument is that URL.
        Robolectric.buildActivity(LoginActivity_.class, intent).setup().get().onSuccess();
        Fragment web = content(Backend.nextActivity());
        assertTrue(web instanceof WebFragment_);
        assertEquals(url, web.getArguments().getString("url"));

        LoginActivity_ plain = start(0);
        plain.onSuccess();
        assertTrue(plain.isFinishing());
        // Type 0 without a URL only finishes the screen and starts nothing.
        assertNull("no page named", shadowOf(app).getNextStartedActivity());
        Backend.idle(300); // the profile reloads each log-in started
    }

    /**
     * Receives LoginCancelEvent through EventBus's onEvent method naming and counts each one.
     */
    public static class Cancels {
        int count;

        public void onEvent(LoginCancelEvent event) {
            count++;
        }
    }
}
