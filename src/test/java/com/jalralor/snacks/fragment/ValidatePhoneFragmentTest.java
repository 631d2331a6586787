/*
 * Checks the phone verification screen in each of its modes, built from a ValidateInfo type.
 * code() taps the get-code button, waits until the server has recorded a code for that number, and
 * types it in. After that, the menu action either moves to the next screen, finishes the screen,
 * or posts an event. Changing the bound phone runs in two steps, checking the old number and then
 * binding the new one. The address mode reports its number over EventBus and leaves the login
 * phone as it is. The wallet mode passes the code it was given on to the set-password screen.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.AccountScreens.content;
import static com.jalralor.snacks.fragment.AccountScreens.menu;
import static com.jalralor.snacks.fragment.AccountScreens.prompt;
import static com.jalralor.snacks.fragment.AccountScreens.show;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jalralor.libs.network.Request;
import com.jalralor.libs.view.checkedit.CheckEditView;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.event.BindAddressMobileChangeEvent;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Verifying a phone: 1 an address's phone, 2 the bound phone, 3 binding a new one, 4 for the wallet password. */
@RunWith(RobolectricTestRunner.class)
public class ValidatePhoneFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserManager users = UserManager_.getInstance_(app);

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    @After
    public void closeScreens() throws Exception {
        AccountScreens.closeScreens();
    }

    private Activity open(int type) throws Exception {
        // Builds the fragment with a ValidateInfo of the given type and shows it.
        return show(ValidatePhoneFragment_.builder().info(new ValidateInfo(type)).build());
    }

    private static CheckEditView phone(Activity screen) {
        return screen.findViewById(R.id.register_input_phone);
    }

    /** Asks for the SMS code and types it in once the stand-in has sent it. */
    private static void code(Activity screen, String mobile) throws Exception {
        // If the server records no code for that number within 5000 ms, the wait fails, and the
        // latest recorded code is typed in.
        screen.findViewById(R.id.register_btn_get_code).performClick();
        assertTrue(Backend.waitFor(() -> Backend.server().lastSmsCode(mobile) != null, 5000));
        ((CheckEditView) screen.findViewById(R.id.register_input_code)).setText(Backend.server().lastSmsCode(mobile));
    }

    @Test
    public void changingTheBoundPhoneChecksTheOldThenBindsTheNew() throws Exception {
        String old = "13700100401", fresh = "13700100402";
        Backend.login(old);
        final Activity check = open(ValidateInfo.TYPE_CHECK_ORIGINAL);
        assertEquals(old, phone(check).getText().toString());
        // In check-original mode the bound phone is filled in and cannot be edited.
        assertFalse(phone(check).isEnabled());
        code(check, old);
        TextView button = check.findViewById(R.id.register_btn_get_code);
        Backend.idle(200);
        assertFalse(button.isEnabled());
        // Once a code is sent, the button is disabled and shows a countdown.
        assertTrue(button.getText().toString().endsWith("秒后重新获取"));
        // Advancing the main looper by 60 seconds runs the whole countdown, so the button is
        // enabled again with its normal label.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue("a new code after a minute", button.isEnabled());
        assertEquals(check.getString(R.string.login_get_code), button.getText().toString());
        menu(check, "下一步");
        assertTrue(Backend.waitFor(check::isFinishing, 5000));

        final Activity bind = Backend.nextActivity();
        // Finishing the first step opens the same fragment in bind-new mode, where the number can
        // be edited.
        assertEquals(ValidateInfo.TYPE_CHECK_NEW, ((ValidatePhoneFragment_) content(bind)).info.type);
        assertTrue(phone(bind).isEnabled());
        phone(bind).setText(fresh);
        code(bind, fresh);
        menu(bind, "完成");
        assertTrue(Backend.waitFor(bind::isFinishing, 5000));
        assertEquals(fresh, users.getLoginPhoneNum());
        // The new number replaces the login phone both locally and on the server.
        assertEquals(fresh, new Request().path("/user/load_info").parseAs(UserInfo.class).loginMobile);
    }

    /**
     * Registers as an EventBus subscriber through its onEvent method. mobile is volatile so that a
     * value written on the posting thread is seen by the test thread.
     */
    public static class AddressPhones {
        volatile String mobile;

        public void onEvent(BindAddressMobileChangeEvent event) {
            mobile = event.getMobile();
        }
    }

    @Test
    public void addressPhoneIsReportedAndWalletModeHandsTheCodeOn() throws Exception {
        Backend.login("13700100411");
        Activity address = open(ValidateInfo.TYPE_ADDRESS);
        assertEquals("13700100411", phone(address).getText().toString());
        assertTrue(phone(address).isEnabled());
        phone(address).setText("13700100412");
        code(address, "13700100412");
        AddressPhones reported = new AddressPhones();
        // The subscriber is registered before "完成" is pressed, so it catches the event that the
        // tap posts.
        EventBus.getDefault().register(reported);
        menu(address, "完成");
        assertTrue(Backend.waitFor(address::isFinishing, 5000));
        assertEquals("13700100412", reported.mobile);
        // Address mode reports the number it verified but does not change the account's login
        // phone.
        assertEquals("login phone kept", "13700100411", users.getLoginPhoneNum());

        Activity wallet = open(ValidateInfo.TYPE_PAY_PASS);
        assertFalse(phone(wallet).isEnabled());
        code(wallet, "13700100411");
        String sent = Backend.server().lastSmsCode("13700100411");
        menu(wallet, "下一步");
        Fragment setPass = content(Backend.nextActivity());
        assertTrue(setPass instanceof WalletSetPassFragment_);
        assertEquals(sent, setPass.getArguments().getString("code"));
        // The latest code on the server is still the one sent, which shows wallet mode neither
        // used it up nor asked for another one.
        assertEquals("code not used up here", sent, Backend.server().lastSmsCode("13700100411"));
    }

    @Test
    public void phoneAndCodeChecksAndServerRefusals() throws Exception {
        Backend.login("13700100421");
        final Activity bind = open(ValidateInfo.TYPE_CHECK_NEW);
        TextView button = bind.findViewById(R.id.register_btn_get_code);
        button.performClick();
        assertEquals("请输入手机号", prompt());
        phone(bind).setText("1370010042");
        button.performClick();
        // A 10-digit number fails the phone validator before any request is made.
        assertEquals(app.getString(com.jalralor.libs.view.checkedit.R.string.check_edit_view_phone_validator_message), prompt());
        phone(bind).setText("13700100422");
        menu(bind, "完成");
        // With a valid phone but no code, "完成" is refused with a prompt.
        assertEquals("请输入验证码", prompt());

        // a number bound to another account gets no code
        String before = Backend.server().lastSmsCode(Backend.MOBILE);
        phone(bind).setText(Backend.MOBILE);
        button.performClick();
        assertTrue(Backend.waitFor(() -> "该手机号已绑定其他账号".equals(toast()), 5000));
        // The latest code for Backend.MOBILE is unchanged, so no code was sent to a number already
        // bound elsewhere; the button stays enabled.
        assertEquals(before, Backend.server().lastSmsCode(Backend.MOBILE));
        assertTrue(button.isEnabled());

        // a number the server refuses gets its countdown stopped
        Activity address = open(ValidateInfo.TYPE_ADDRESS);
        phone(address).setText("23700100421");
        address.findViewById(R.id.register_btn_get_code).performClick();
        assertTrue(Backend.waitFor(() -> "请输入正确的手机号码".equals(toast()), 5000));
        Backend.idle(200);
        // After the server refuses a number that starts with 2, the countdown stops and the button
        // can be tapped again.
        assertTrue(address.findViewById(R.id.register_btn_get_code).isEnabled());

        // voice code, then a wrong code is refused and the screen stays
        phone(bind).setText("13700100423");
        bind.findViewById(R.id.validatephone_voice_btn).performClick();
        assertTrue(Backend.waitFor(() -> bind.findViewById(R.id.txt_voice_intruduce).isShown(), 5000));
        ((CheckEditView) bind.findViewById(R.id.register_input_code)).setText("000000");
        menu(bind, "完成");
        assertTrue(Backend.waitFor(() -> "验证码错误或已过期".equals(toast()), 5000));
        assertFalse(bind.isFinishing());
        // A wrong code leaves the screen open and the login phone unchanged.
        assertEquals("13700100421", users.getLoginPhoneNum());
    }
}
