/*
 * Checks the wallet screen for the seed user: its title, the balance shown with two decimals, and
 * three recharge products. From the wallet screen it opens the recharge records, the spending
 * records, and the explanation page, checking each one's title and loaded content. PerkScreens
 * opens the screens and hands back each activity a click starts, and close() in @After closes what
 * it opened. loaded() waits until a list has at least one data row before reading it.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallet: balance, recharge products, the explanation page, recharge and spending records. */
@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {
    /**
     * Opens the screens for this test and closes them again in close() after each test.
     */
    private final PerkScreens screens = new PerkScreens();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @After
    public void close() {
        screens.close();
    }

    private static ListView loaded(Activity a) throws Exception {
        ListView list = a.findViewById(R.id.list);
        // The count must exceed the header and footer rows; for example, with one header and no
        // footer, at least two items are needed.
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000));
        return PerkScreens.laidOut(list);
    }

    @Test
    public void balanceProductsRecordsAndExplanation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app config is loaded before login, before any wallet screen is shown.
        GeneralInfoManager_.getInstance_(app).getAppConfig();
        Backend.login(Backend.MOBILE); // the seed user: a wallet balance and one Alipay recharge
        float balance = UserManager_.getInstance_(app).getUserWalletAmount();
        assertTrue(balance > 0);

        Activity wallet = screens.show(WalletFragment_.builder().build());
        assertEquals("钱包", wallet.getTitle().toString());
        // The balance must be shown with two decimals; for example, 12.5 appears as 12.50.
        assertEquals(String.format("%.2f", balance),
                ((TextView) wallet.findViewById(R.id.wallet_remain_money)).getText().toString());
        ListView products = loaded(wallet);
        // Header and footer rows are subtracted, leaving exactly three recharge products.
        assertEquals(3, products.getAdapter().getCount() - products.getHeaderViewsCount() - products.getFooterViewsCount());
        String shown = PerkScreens.texts(products);
        assertTrue(shown, shown.contains("充100送20") && shown.contains("到账120元") && shown.contains("充50元"));

        PerkScreens.click(wallet, "充值记录");
        Activity recharges = screens.next();
        assertEquals("充值纪录", recharges.getTitle().toString());
        shown = PerkScreens.texts(loaded(recharges));
        assertTrue(shown, shown.contains("充值订单  R20240501100000001") && shown.contains("支付方式  支付宝"));

        PerkScreens.click(wallet, "消费记录");
        Activity uses = screens.next();
        assertEquals("钱包使用纪录", uses.getTitle().toString());
        shown = PerkScreens.texts(loaded(uses));
        assertTrue(shown, shown.contains("原因 ") && shown.contains("订单号 ") && shown.contains("发生时间 20"));

        PerkScreens.click(wallet, "钱包说明");
        Activity web = screens.next();
        assertEquals("钱包说明", web.getTitle().toString());
        WebView page = PerkScreens.first(web.getWindow().getDecorView(), WebView.class);
        // The explanation screen is a WebView that loads the backend's /h5/wallet page, read from
        // its shadow's last loaded URL.
        assertEquals(Backend.server().url() + "/h5/wallet", shadowOf(page).getLastLoadedUrl());
    }
}
