/*
 * Drives the wallet recharge screen through an Alipay payment under Robolectric, against the local
 * Backend started once for the class. The test logs in, opens the recharge fragment for the first
 * recharge product and clicks its recharge button twice. The first click, with a pending result,
 * must leave the screen open. The second, with a paid result, must close the screen and raise the
 * wallet on the backend. The Hosts rule hands the test each activity the app starts.
 */
package com.jalralor.snacks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.Hosts;
import com.jalralor.snacks.fragment.WalletRechargeFragment_;
import com.jalralor.snacks.manager.FinanceManager_;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderPlatformTest {

    @Rule
    public final Hosts hosts = new Hosts();

    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @After
    public void unpaid() {
        // Clears the result a test set on PayTask, so it does not carry into the next test.
        PayTask.setResultForTest(null);
    }

    @Test
    public void alipayResultIsCheckedAndReachesTheRechargeScreen() throws Exception {
        Backend.login("13700130005");
        WalletRechargeFragment_.builder()
                .rechargeInfo(FinanceManager_.getInstance_(App.get()).getRechargeList().get(0))
                .build().showAsActivity();
        Activity recharge = hosts.next();
        // Kept as a Runnable so each payment attempt finds the 马上充值 ("recharge now") button again
        // on the same screen and clicks it.
        Runnable pay = () -> Hosts.find(recharge.getWindow().getDecorView(), "马上充值").performClick();

        // With this result the screen must stay open and only toast that the payment result is
        // being confirmed. The toast comes later, so the test polls for up to 5000 ms.
        PayTask.setResultForTest("8000");
        pay.run();
        assertTrue(Backend.waitFor(() -> "支付结果确认中".equals(Hosts.toast()), 5000));
        assertTrue(!recharge.isFinishing());

        // Marks the payment as paid, so the second click must end in the success toast and close
        // the recharge screen.
        PayTask.setPaidForTest(true);
        pay.run();
        assertTrue(Backend.waitFor(() -> "充值成功".equals(Hosts.toast()), 5000));
        assertTrue(recharge.isFinishing());
        UserManager user = UserManager_.getInstance_(App.get());
        // The balance is read after loadUserInfo, so it reflects the user info loaded again after
        // the payment rather than what was held before.
        user.loadUserInfo();
        assertEquals(120f, user.getUserWalletAmount(), 0.001f);
    }
}
