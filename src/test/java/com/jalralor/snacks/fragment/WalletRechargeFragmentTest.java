/*
 * Drives the wallet screen into the recharge screen under Robolectric against the test backend.
 * The single test logs in and waits for the product list to load. It clicks the first product,
 * then checks the recharge screen's title, product, phone number and pay options. A recharge
 * attempt must end in a failure toast while the screen stays open. The test then clears the
 * bound-phone flag in the stored user info and checks that the same button now asks the user to
 * bind a phone and opens the phone validation screen.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Recharging the wallet: Alipay (its stand-in leaves it unpaid), and the bound-phone gate. */
@RunWith(RobolectricTestRunner.class)
public class WalletRechargeFragmentTest {
    /**
     * Screens shown through this instance are later fetched with next() and closed in close().
     */
    private final PerkScreens screens = new PerkScreens();

    /**
     * Runs once for the class, before any test, so the login and product requests have a server to
     * reach.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Runs after each test, also when the test fails, so screens left open do not carry into the
     * next test.
     */
    @After
    public void close() {
        screens.close();
    }

    @Test
    public void rechargeByAlipayAndPhoneGate() throws Exception {
        // Logging in first gives the wallet screen a user whose phone number the recharge screen
        // later shows.
        Backend.login("13700120005");
        Activity wallet = screens.show(WalletFragment_.builder().build());
        ListView products = wallet.findViewById(R.id.list);
        // The products arrive asynchronously. Waiting until their text shows avoids clicking an
        // empty list, and the test fails if they are not shown within 5000 ms.
        assertTrue(Backend.waitFor(() -> PerkScreens.texts(wallet).contains("充100送20"), 5000));
        // List positions count the header rows first. Passing getHeaderViewsCount() as the
        // position always hits the first product; with one header that is position 1.
        products.performItemClick(null, products.getHeaderViewsCount(), 0);

        Activity recharge = screens.next();
        assertEquals("充值", recharge.getTitle().toString());
        String shown = PerkScreens.texts(recharge);
        assertTrue(shown, shown.contains("充100送20") && shown.contains("13700120005"));
        // Alipay, checked; no cash, and no WeChat (not installed)
        assertTrue(((RadioButton) recharge.findViewById(R.id.alipay_radio)).isChecked());
        assertEquals(View.GONE, recharge.findViewById(R.id.crash_radio).getVisibility());
        assertEquals(View.GONE, recharge.findViewById(R.id.weichat_radio).getVisibility());

        PerkScreens.click(recharge, "马上充值");
        // The pay attempt reports failure only through a toast, and the screen must still be open
        // afterwards.
        assertTrue(Backend.waitFor(() -> "支付失败".equals(PerkScreens.toast()), 5000));
        assertFalse(recharge.isFinishing());

        // a user with no bound phone is sent to bind one first
        UserManager users = UserManager_.getInstance_(RuntimeEnvironment.getApplication());
        UserInfo me = users.getUserInfo();
        // The flag is saved back through the manager, so the next click on the button sees a user
        // without a bound phone, with no new login needed.
        me.isBindMobile = 0;
        users.saveUserInfo(me);
        PerkScreens.click(recharge, "马上充值");
        // The latest dialog is expected to be the bind prompt. If the click opened none, the cast
        // or the isShowing check fails.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("去绑定", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the bind screen start before next() fetches it.
        ShadowLooper.idleMainLooper();
        FragmentActivity bind = (FragmentActivity) screens.next();
        ValidateInfo info = (ValidateInfo) bind.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getArguments().getSerializable("info");
        // The bind screen's fragment keeps its ValidateInfo in its arguments under "info"; here it
        // must be opened with TYPE_CHECK_NEW.
        assertEquals(ValidateInfo.TYPE_CHECK_NEW, info.type);
    }
}
