/*
 * Checks that WeChat's answer to a payment reaches the open recharge screen under Robolectric,
 * against the local Backend started once for the class. After logging in and opening the recharge
 * fragment for the first product, the test starts WXPayEntryActivity twice with the WeChat SDK's
 * result extras, as WeChat itself would. A failed answer must close the entry activity, toast 支付失败
 * ("payment failed") and leave the recharge screen open. A successful answer must toast 充值成功
 * ("recharge succeeded"), close the recharge screen and start the home activity.
 */
package com.jalralor.snacks.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.Hosts;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.fragment.WalletRechargeFragment_;
import com.jalralor.snacks.manager.FinanceManager_;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Rule
    public final Hosts hosts = new Hosts();

    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    /** WeChat's answer to a payment, in the WeChat SDK's extras, as WeChat starts the activity. */
    private Activity weChatAnswers(int errCode) throws Exception {
        Intent answer = new Intent(App.get(), WXPayEntryActivity.class);
        // Command type 5 is the SDK's pay response (COMMAND_PAY_BY_WX), so the activity reads
        // errcode as a payment result.
        answer.putExtra("_wxapi_command_type", 5);
        answer.putExtra("_wxapi_baseresp_errcode", errCode);
        // The Hosts rule opens the activity, and Backend.idle then gives it 100 ms of pending work
        // so the answer is handled before the caller checks it.
        Activity entry = hosts.open(answer);
        Backend.idle(100);
        return entry;
    }

    @Test
    public void weChatPayResultReachesTheRechargeScreen() throws Exception {
        Backend.login("13700130004");
        WalletRechargeFragment_.builder()
                .rechargeInfo(FinanceManager_.getInstance_(App.get()).getRechargeList().get(0))
                .build().showAsActivity();
        Activity recharge = hosts.next();

        // -2 is the SDK's user-cancel code, and this screen reports it as a failed payment while
        // the recharge screen stays open.
        assertTrue(weChatAnswers(-2).isFinishing());
        assertEquals("支付失败", Hosts.toast());
        assertFalse(recharge.isFinishing());

        assertTrue(weChatAnswers(0).isFinishing());
        assertEquals("充值成功", Hosts.toast());
        assertTrue(recharge.isFinishing());
        boolean home = false;
        // Drains every started intent, because the home activity need not be the first one queued;
        // each getNextStartedActivity removes the intent it returns.
        for (Intent i; (i = shadowOf(App.get()).getNextStartedActivity()) != null; ) {
            home |= i.getComponent().getClassName().equals(HomeActivity_.class.getName());
        }
        assertTrue(home);
    }
}
