/*
 * Exercises the wallet payment password screens under Robolectric against the test backend. Each
 * flow types six digits into the PassWordView of a first screen, moves to
 * WalletSetPassStep2Fragment_, types them again and saves. The server is then asked directly
 * whether it accepts the new password. The first test sets a password, then changes it after
 * verifying the old one. The second covers input that is too short, a mismatch, a wrong old
 * password, and a reset with a wrong and then a real SMS code. Screens are closed both before and
 * after each test, so none leak between tests.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.AccountScreens.content;
import static com.jalralor.snacks.fragment.AccountScreens.hasMenu;
import static com.jalralor.snacks.fragment.AccountScreens.menu;
import static com.jalralor.snacks.fragment.AccountScreens.show;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.view.PassWordView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallet password: set, changed after the old one, reset with an SMS code; 6 digits typed twice. */
@RunWith(RobolectricTestRunner.class)
public class WalletSetPassFragmentTest {
    /**
     * The application and its user manager are fetched for each test instance; users reports
     * whether a wallet password is now set.
     */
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

    /**
     * Checks that the input is shown and the six digit boxes are laid out (sixth box wider than 0)
     * before setting the text, so the test fails instead of typing into a view that is not shown.
     */
    private static void type(Activity screen, String digits) {
        PassWordView view = (PassWordView) screen.findViewById(R.id.passwordView);
        assertTrue("the six boxes and the input show", view.editpassView.isShown()
                && view.findViewById(R.id.image6).getWidth() > 0);
        view.editpassView.setText(digits);
    }

    /** Types the password on the first step and again on the second, then saves. */
    private static Activity twice(Activity first, String first1, String second) throws Exception {
        type(first, first1);
        menu(first, "下一步");
        // The 下一步 menu starts the second step, and nextActivity returns that screen.
        Activity step2 = Backend.nextActivity();
        assertTrue(content(step2) instanceof WalletSetPassStep2Fragment_);
        type(step2, second);
        menu(step2, "保存");
        return step2;
    }

    /**
     * Posts the password to the verify endpoint and treats a thrown IOException as a refusal.
     * Unchecked exceptions are not caught and fail the test.
     */
    private static boolean serverTakes(String password) {
        try {
            new Request().path("/user/wallet_passwd_verify").param("passwd", password).post();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void setThenChangeAfterTheOldPassword() throws Exception {
        Backend.login("13700100501");
        final Activity set = show(WalletSetPassFragment_.builder().build());
        final Activity step2 = twice(set, "135790", "135790");
        // Saving closes both the step-two screen and the first screen; both must be finishing
        // within 5000 ms.
        assertTrue(Backend.waitFor(() -> step2.isFinishing() && set.isFinishing(), 5000));
        assertEquals("支付密码设置成功", toast());
        assertTrue(users.isSetWalletPass());
        assertTrue(serverTakes("135790"));

        Activity verify = show(WalletVerifyPassFragment_.builder().build());
        type(verify, "135790");
        menu(verify, "下一步");
        // Verifying the old password starts the change screen asynchronously. Waiting until a
        // started activity is pending avoids fetching it before it exists.
        assertTrue(Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        final Activity change = Backend.nextActivity();
        final Activity change2 = twice(change, "246801", "246801");
        assertTrue(Backend.waitFor(() -> change2.isFinishing() && change.isFinishing(), 5000));
        // A successful change also closes the verify screen that led to it.
        assertTrue(verify.isFinishing());
        assertTrue(serverTakes("246801"));
    }

    @Test
    public void sixDigitsTwiceTheSameAndTheRightOldOneOrCode() throws Exception {
        String mobile = "13700100511";
        Backend.login(mobile);
        Activity set = show(WalletSetPassFragment_.builder().build());
        // Five digits only: the 下一步 menu item must not appear until six are typed.
        type(set, "13579");
        assertFalse("next only with 6 digits", hasMenu(set, "下一步"));
        Activity step2 = twice(set, "135790", "135791");
        assertEquals("两次输入密码不一致", toast());
        // On a mismatch, step two stays open with its input emptied, so the retry below types into
        // the same screen.
        assertEquals("", ((PassWordView) step2.findViewById(R.id.passwordView)).getPassWord());
        assertFalse(step2.isFinishing());
        type(step2, "135790");
        menu(step2, "保存");
        assertTrue(Backend.waitFor(step2::isFinishing, 5000));

        Activity verify = show(WalletVerifyPassFragment_.builder().build());
        type(verify, "000000");
        menu(verify, "下一步");
        // A wrong old password gives an error toast with this prefix and leaves the verify screen
        // open.
        assertTrue(Backend.waitFor(() -> toast().startsWith("支付密码错误"), 5000));
        assertFalse(verify.isFinishing());

        // forgotten: the SMS code of the bound phone resets it
        verify.findViewById(R.id.getpassword_textView).performClick();
        // The forgotten-password link opens phone validation with TYPE_PAY_PASS. The test does not
        // go through that screen; it builds the set screen directly with a code.
        assertEquals(ValidateInfo.TYPE_PAY_PASS, ((ValidatePhoneFragment_) content(Backend.nextActivity())).info.type);
        // A code the server never issued must be refused with the wrong-or-expired toast.
        Activity wrong = show(WalletSetPassFragment_.builder().code("000000").build());
        twice(wrong, "112233", "112233");
        assertTrue(Backend.waitFor(() -> "验证码错误或已过期".equals(toast()), 5000));
        // Requesting an SMS code makes the server record one, and lastSmsCode reads it back, so
        // the reset uses a code the server accepts.
        new Request().path("/user/get_sms_code").param("mobile", mobile).post();
        final Activity reset = show(WalletSetPassFragment_.builder().code(Backend.server().lastSmsCode(mobile)).build());
        twice(reset, "112233", "112233");
        assertTrue(Backend.waitFor(reset::isFinishing, 5000));
        assertTrue(serverTakes("112233"));
    }
}
