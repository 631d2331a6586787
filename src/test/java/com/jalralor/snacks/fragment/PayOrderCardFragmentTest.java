/*
 * Robolectric tests of paying an order whose Alipay payment failed. The shared unpaidDetail step
 * creates an order, fails the payment on the confirm screen and returns the order's detail showing
 * the amount still due. Each test then opens the pay card from that detail and pays it, once cash
 * on delivery and once by Alipay, then checks the payment the detail shows. The screens helper
 * records every screen the tests follow, and reset() closes them after each test.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.OrderScreens.click;
import static com.jalralor.snacks.fragment.OrderScreens.shows;
import static com.jalralor.snacks.fragment.OrderScreens.texts;
import static com.jalralor.snacks.fragment.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying an order left unpaid (PayOrderCardFragment, opened from the order's detail). */
@RunWith(RobolectricTestRunner.class)
public class PayOrderCardFragmentTest {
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
        // Clears the Alipay answer set for tests, so that the paid answer one test sets does not
        // carry into the next; FreshProcess.reset() runs both here and before the class, so each
        // test starts from a fresh process.
        PayTask.setResultForTest(null);
        FreshProcess.reset();
    }

    /** An unpaid order's detail, reached as after a payment that did not go through. */
    private Activity unpaidDetail(String mobile) throws Exception {
        OrderScreens.at(22, 0);
        OrderScreens.home(mobile, 2);
        OrderScreens.address("1", "郑十", mobile, "朝阳区建国路8号");
        String orderNo = OrderScreens.order(1001, 2, 1002, 1);
        OrderDetailFragment_.builder().orderNo(orderNo).isPreview(true).build().showAsActivity();
        Activity confirm = screens.next();
        assertTrue(shows(confirm, "支付宝支付", 5000));
        click(confirm, "支付宝支付");
        click(confirm, "确认支付");
        // No PayTask answer is set at this point, so confirming Alipay ends in the 支付失败 toast; of
        // the three screens awaited after that, the third is the order's detail.
        List<Activity> after = screens.await(3);
        assertEquals("支付失败", toast());
        Activity detail = after.get(2);
        assertTrue(shows(detail, " 马上支付 ", 5000));
        assertTrue(texts(detail).contains("还需支付72.00元"));
        return detail;
    }

    /** Alipay is left unfinished; the order is then paid cash on delivery from its detail. */
    @Test
    public void alipayLeftUnpaidThenPaidCashFromTheDetail() throws Exception {
        Activity detail = unpaidDetail("13700090041");
        click(detail, " 马上支付 ");
        Activity card = screens.next();
        assertTrue(shows(card, "支付金额: 72.00元", 5000));
        String shown = texts(card);
        // The card offers cash on delivery and Alipay only; the assertion fails if 微信支付 appears
        // anywhere on it.
        assertTrue(shown, shown.contains("还需支付72.00元\n货到付款\n支付宝支付") && !shown.contains("微信支付"));
        click(card, "好了，快点送餐吧");
        List<Activity> after = screens.await(3);
        assertTrue(card.isFinishing());
        assertTrue(shows(after.get(2), "支付信息", 5000));
        shown = texts(after.get(2));
        // Cash on delivery closes the card, and the refreshed detail lists the payment as 餐到付款
        // with the same 72.0 due.
        assertTrue(shown, shown.contains("订单状态\n等待客服电话确认") && shown.contains("支付信息\n餐到付款\n72.0元"));
    }

    /** Alipay's paid answer is verified at the server (/order/checkSign), which settles the order. */
    @Test
    public void alipayPaidIsVerifiedThenShownPaid() throws Exception {
        Activity detail = unpaidDetail("13700090042");
        click(detail, " 马上支付 ");
        Activity card = screens.next();
        assertTrue(shows(card, "支付宝支付", 5000));
        click(card, "支付宝支付");
        // Set after Alipay is chosen and before 马上支付 is tapped, so the PayTask call that the tap
        // makes answers paid and the detail then shows 支付宝 as the payment.
        PayTask.setPaidForTest(true);
        click(card, "马上支付");
        List<Activity> after = screens.await(3);
        assertTrue(shows(after.get(2), "支付信息", 5000));
        String shown = texts(after.get(2));
        assertTrue(shown, shown.contains("订单状态\n等待客服电话确认") && shown.contains("支付信息\n支付宝\n72.0元"));
    }
}
