/*
 * Tests the wallet password check that comes before a wallet payment. One user gets a wallet
 * recharge, a password and an order whose wallet row shows 36.00, then opens the confirm form.
 * Wrong passwords are entered until the wallet locks, which leads to the unlock screen. From there
 * the test goes to SMS validation and sets a new password. The original confirm screen stays open
 * throughout, and the payment is finally made with the new password.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.OrderDetailFragmentTest.password;
import static com.jalralor.snacks.fragment.OrderScreens.click;
import static com.jalralor.snacks.fragment.OrderScreens.shows;
import static com.jalralor.snacks.fragment.OrderScreens.texts;
import static com.jalralor.snacks.fragment.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet password asked before a wallet payment: wrong entries, the lock and the unlock by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PassWordVerifyFragmentTest {
    /**
     * One number is used for log-in, the address and the SMS code lookup on the server.
     */
    private static final String MOBILE = "13700090031";
    private final OrderScreens screens = new OrderScreens();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void reset() throws Exception {
        screens.close();
        OrderScreens.realTime();
        FreshProcess.reset();
    }

    @Test
    public void wrongEntriesLockTheWalletUntilUnlockedBySms() throws Exception {
        OrderScreens.at(22, 0);
        OrderScreens.home(MOBILE, 2);
        OrderScreens.address("1", "吴九", MOBILE, "朝阳区光华路9号");
        OrderScreens.recharge(3);
        UserManager user = UserManager_.getInstance_(OrderScreens.app());
        // The password is set directly with an empty old one, then the user info is reloaded so
        // the app sees that a password exists.
        user.setPassWord("", "135790");
        user.loadUserInfo();
        String orderNo = OrderScreens.order(1001, 1);
        OrderDetailFragment_.builder().orderNo(orderNo).isPreview(true).build().showAsActivity();
        Activity confirm = screens.next();
        assertTrue(shows(confirm, "使用钱包 36.00元", 5000));

        click(confirm, "好了，快点送餐吧");
        Activity verify = screens.awaitNext();
        // Each wrong entry gives a toast naming how many more tries are left before the lock,
        // counting down 4, 3, 2, 1.
        for (int left = 4; left > 0; left--) {
            password(verify, "000000");
            click(verify, R.id.wallet_pay_button);
            String warning = "支付密码错误，请重新输入\r\n输错" + left + "次后将被锁定";
            assertTrue(Backend.waitFor(() -> warning.equals(toast()), 5000));
        }
        // The fifth wrong entry locks the wallet: the verify screen finishes and the unlock screen
        // starts.
        password(verify, "000000");
        click(verify, R.id.wallet_pay_button);
        Activity unlock = screens.awaitNext();
        assertTrue(verify.isFinishing());
        screens.sweep();

        click(unlock, R.id.wallet_unlock_findpass);
        Activity validate = screens.next();
        assertTrue(unlock.isFinishing());
        // The validation screen arrives already filled in with the logged-in user's number.
        assertEquals(MOBILE, ((TextView) validate.findViewById(R.id.register_input_phone)).getText().toString());
        click(validate, R.id.register_btn_get_code);
        // The test server records the code it sends, so the test polls for it and types it in.
        assertTrue(Backend.waitFor(() -> Backend.server().lastSmsCode(MOBILE) != null, 5000));
        ((TextView) validate.findViewById(R.id.register_input_code)).setText(Backend.server().lastSmsCode(MOBILE));
        // Here the done item is tapped by its id through Robolectric rather than by its title.
        shadowOf(validate).clickMenuItem(R.id.action_done);
        Activity setPass = screens.next();
        password(setPass, "975310");
        OrderScreens.menu(setPass, "下一步");
        Activity again = screens.next();
        password(again, "975310");
        OrderScreens.menu(again, "保存");
        assertTrue(Backend.waitFor(() -> "支付密码设置成功".equals(toast()), 5000));
        // The validation screen is finished by hand and then destroyed, leaving the confirm screen
        // in front.
        validate.finish();
        screens.sweep();

        // The same confirm screen from before the lock is reused for the payment.
        click(confirm, "好了，快点送餐吧");
        verify = screens.awaitNext();
        password(verify, "975310");
        click(verify, R.id.wallet_pay_button);
        List<Activity> after = screens.await(3);
        assertTrue(shows(after.get(2), "支付信息", 5000));
        // The wallet alone covers the order, so the payment info lists only the wallet's 36.00.
        assertTrue(texts(after.get(2)).contains("支付信息\n钱包\n36.00元"));
    }
}
