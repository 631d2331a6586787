package com.jalralor.snacks.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The points and wallet rules of paying an order (rate 50 points a yuan, whole tens of yuan). */
@RunWith(RobolectricTestRunner.class)
public class FinanceManagerTest {

    @Test
    public void pointsInWholeTensAndWalletUpToTheTotal() {
        FinanceManager finance = FinanceManager_.getInstance_(RuntimeEnvironment.getApplication());
        // 2350 points are 47 yuan, used as 40
        assertEquals(40, finance.getEnableFinace(2350, 100));
        // 2000 = 40 yuan × 50, the points actually spent.
        assertEquals(2000, finance.getUserPoints(2350, 100));
        // under 10 yuan of points: none
        assertEquals(0, finance.getEnableFinace(499, 100));
        // the price, cut to whole tens, caps them
        assertEquals(30, finance.getEnableFinace(5000, 35.5));
        // 9 cut to whole tens is 0.
        assertEquals(0, finance.getEnableFinace(5000, 9));
        // offered only on a whole-yuan total with 10 yuan of points usable
        assertTrue(finance.canUsePoint(72, 600));
        assertFalse(finance.canUsePoint(72.5, 600));
        assertFalse(finance.canUsePoint(72, 400));
        // the wallet pays at most the total
        assertEquals(50, finance.getEnableWallet(50, 72), 0.001);
        assertEquals(36, finance.getEnableWallet(128.5, 36), 0.001);
        // with no points or wallet info loaded (a failed fetch caches none), turning both on uses none
        finance.totalFee = 72;
        finance.isUserWallet = true;
        finance.setUseFinance(true);
        finance.setUseWallet(true);
        // Nothing is deducted, so the remainder is the whole total.
        assertEquals(72, finance.remainMoney, 0.001);
    }
}
