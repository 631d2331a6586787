/*
 * Drives the order detail screen in its two modes. In the confirm form (isPreview) the tests check
 * the offered payment rows and the amount still due, submit, and follow the screens the app
 * starts. In a placed order's detail they check the status, the dish list, the red-package share
 * and cancelling. Each test builds its user, address and orders against the test server through
 * OrderScreens. It then taps and reads the screens that the OrderScreens instance has created, and
 * the @After method destroys them all.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.OrderScreens.click;
import static com.jalralor.snacks.fragment.OrderScreens.content;
import static com.jalralor.snacks.fragment.OrderScreens.shows;
import static com.jalralor.snacks.fragment.OrderScreens.texts;
import static com.jalralor.snacks.fragment.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.view.View;
import android.widget.TextView;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.manager.PlaceOrderManager_;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrderDetailFragment: confirming and paying a new order (isPreview), and a placed order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {
    /**
     * Holds every screen created through follow() in this test, so that reset() can destroy them
     * even when an assertion fails midway.
     */
    private final OrderScreens screens = new OrderScreens();

    @BeforeClass
    public static void backend() throws Exception {
        // The server is started once for the class, and FreshProcess.reset runs here and again
        // after each test, so every test begins from the same reset state.
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void reset() throws Exception {
        // Screens are destroyed first, while the app state they use still exists. Only then are
        // the clock and the process state reset.
        screens.close();
        OrderScreens.realTime();
        FreshProcess.reset();
    }

    /** The screen the order screen opens after submitting. */
    private Activity confirm(String orderNo) throws Exception {
        // showAsActivity only records the start intent; screens.next() actually creates the
        // activity from it.
        OrderDetailFragment_.builder().orderNo(orderNo).isPreview(true).build().showAsActivity();
        Activity confirm = screens.next();
        // The payment rows appear only after loading, so this polls for up to 5 s instead of
        // reading the views at once.
        assertTrue(shows(confirm, "支付方式", 5000));
        return confirm;
    }

    /** Cash on delivery: paid at the server, then home, the order list and the new order's detail. */
    @Test
    public void confirmsAndPaysCashOnDelivery() throws Exception {
        // A fixed server time of 22:00 makes the order's time, and anything derived from it, the
        // same on every run.
        OrderScreens.at(22, 0);
        OrderScreens.home("13700090021", 2);
        OrderScreens.address("1", "赵六", "13700090021", "朝阳区三里屯路1号");
        String orderNo = OrderScreens.order(1001, 2, 1002, 1);
        Activity confirm = confirm(orderNo);
        assertEquals("确认订单", confirm.getTitle().toString());
        String shown = texts(confirm);
        // For this user the confirm form shows 72.00 due for dishes 1001×2 plus 1002×1, with cash
        // on delivery and one other payment row. The WeChat, points and wallet rows must all be
        // absent.
        assertTrue(shown, shown.contains("还需支付72.00元\n货到付款\n支付宝支付") && !shown.contains("微信支付")
                && !shown.contains("积分抵用") && !shown.contains("钱包支付"));

        click(confirm, "好了，快点送餐吧");
        // Submitting starts three screens in this order: home, the order list, then the new
        // order's detail; await waits until all three exist.
        List<Activity> after = screens.await(3);
        assertTrue(after.get(0) instanceof HomeActivity_);
        assertEquals(1, after.get(0).getIntent().getIntExtra("type", 0));
        assertTrue(content(after.get(1)) instanceof OrderListFragment);
        Activity detail = after.get(2);
        assertTrue(confirm.isFinishing());
        // Placing the order must have emptied the cart.
        assertEquals(0, PlaceOrderManager_.getInstance_(OrderScreens.app()).getTotalCount());
        assertTrue(shows(detail, "餐到付款", 5000));
        shown = texts(detail);
        assertTrue(shown, shown.contains("订单状态\n等待客服电话确认") && shown.contains("支付信息\n餐到付款\n72.0元"));
        assertEquals("订单详情", detail.getTitle().toString());
        View redPackage = detail.findViewById(R.id.redBigRelativeLayout);
        // The red-package banner shows up after the detail text, so it is polled separately.
        assertTrue(Backend.waitFor(redPackage::isShown, 5000));
    }

    /** A placed order: status, its dishes, the red-package share; an unpaid one is cancelled. */
    @Test
    public void showsStatusDishesAndShareAndCancelsAnUnpaidOrder() throws Exception {
        OrderScreens.at(22, 0);
        OrderScreens.home("13700090023", 2);
        OrderScreens.address("1", "孙七", "13700090023", "朝阳区工体东路2号");
        // paidOrder pays cash on delivery through the app's own pay call and empties the cart, so
        // the next order starts from an empty cart.
        String paid = OrderScreens.paidOrder(1001, 2);
        OrderDetailFragment_.builder().orderNo(paid).build().showAsActivity();
        Activity detail = screens.next();
        assertTrue(shows(detail, "订单状态", 5000));
        assertTrue(texts(detail).contains("订单状态\n等待客服电话确认"));
        // A paid order must offer no cancel item in the options menu.
        assertFalse(OrderScreens.hasMenu(detail, "取消订单"));

        click(detail, "查看点餐单");
        Activity dishes = screens.next();
        assertTrue(shows(dishes, "羊肉串(10串)", 5000));
        assertTrue(texts(dishes).contains("羊肉串(10串)\n¥60\n2"));
        dishes.finish();
        // The dish list is finished and then destroyed, so only the detail screen stays open for
        // the share step.
        screens.sweep();

        View small = detail.findViewById(R.id.smallRedImageView);
        assertTrue(Backend.waitFor(small::isShown, 5000));
        small.performClick();
        // In the test environment sharing cannot complete, so the tap is expected to end in the
        // share-failure toast.
        assertTrue(Backend.waitFor(() -> "分享失败".equals(toast()), 3000));

        // A second, unpaid order (1002×2, 30.00 due) is opened in its own detail screen.
        String unpaid = OrderScreens.order(1002, 2);
        OrderDetailFragment_.builder().orderNo(unpaid).build().showAsActivity();
        detail = screens.next();
        assertTrue(shows(detail, " 马上支付 ", 5000));
        assertTrue(texts(detail).contains("还需支付30.00元"));
        OrderScreens.menu(detail, "取消订单");
        assertTrue(shows(detail, "确定取消订单?", 3000));
        click(detail, "确定");
        assertTrue(Backend.waitFor(() -> "取消成功".equals(toast()), 5000));
        assertTrue(detail.isFinishing());
        // The cancel is checked against the server's own record rather than the screen; it must
        // then carry order status 6.
        assertEquals(6, new Request().path("/order/queryOrder").param("orderNo", unpaid)
                .parseAs(OrderDetailInfo.class).orderStatus);
    }

    /** Points and wallet toggled, the wallet password set first, then entered to pay. */
    @Test
    public void paysWithPointsAndWalletAfterSettingThePassword() throws Exception {
        OrderScreens.at(22, 0);
        // Both tag 2 and tag 3 dishes are loaded, because the paid orders below use dish 1006.
        OrderScreens.home("13700090024", 2, 3);
        OrderScreens.address("1", "周八", "13700090024", "朝阳区工体西路3号");
        OrderScreens.paidOrder(1006, 3);
        OrderScreens.paidOrder(1006, 3);
        // The two paid orders and the wallet recharge come before the confirm screen opens, and
        // that screen then shows the points and wallet rows.
        OrderScreens.recharge(3);
        Activity confirm = confirm(OrderScreens.order(1001, 2, 1002, 1));
        String shown = texts(confirm);
        // Worked case: 72.00 total, minus the wallet's 50.00, leaves 22.00 due while the points
        // row is still off.
        assertTrue(shown, shown.contains("积分抵用\n使用500积分，抵用10元\n钱包支付\n使用钱包 50.00元\n还需支付22.00元"));
        click(confirm, "积分抵用");
        // Switching points on takes 10 more off: 22.00 − 10 = 12.00.
        assertTrue(texts(confirm).contains("使用500积分，抵用10元\n钱包支付\n使用钱包 50.00元\n还需支付12.00元"));

        click(confirm, "好了，快点送餐吧");
        // With no wallet password set yet, the first submit opens the screen that sets one; the
        // same digits are entered twice.
        Activity setPass = screens.next();
        password(setPass, "246810");
        OrderScreens.menu(setPass, "下一步");
        Activity again = screens.next();
        password(again, "246810");
        OrderScreens.menu(again, "保存");
        assertTrue(Backend.waitFor(() -> "支付密码设置成功".equals(toast()), 5000));
        assertTrue(setPass.isFinishing() && again.isFinishing());
        screens.sweep();

        // The second submit first checks the password on the server, so the verify screen is
        // awaited rather than taken at once.
        click(confirm, "好了，快点送餐吧");
        Activity verify = screens.awaitNext();
        password(verify, "246810");
        click(verify, R.id.wallet_pay_button);
        List<Activity> after = screens.await(3);
        Activity detail = after.get(2);
        assertTrue(shows(detail, "支付信息", 5000));
        shown = texts(detail);
        // The detail lists each part of the payment: 500 points for 10, wallet 50.00, and 12.0
        // cash on delivery.
        assertTrue(shown, shown.contains("支付信息\n积分\n500积分抵用现金10元\n钱包\n50.00元\n餐到付款\n12.0元"));
    }

    /** Types a wallet password into the screen's (or its dialog's) password boxes. */
    static void password(Activity a, String digits) {
        // roots() puts shown dialogs before the screen's window, so a password dialog wins over
        // boxes behind it. The whole string goes into the first shown editpassView, and the search
        // stops there.
        for (View root : OrderScreens.roots(a)) {
            View edit = root.findViewById(R.id.editpassView);
            if (edit != null && edit.isShown()) {
                ((TextView) edit).setText(digits);
                return;
            }
        }
        // When nothing matches, the failure message lists every text the screen shows.
        throw new AssertionError("no password boxes in:\n" + texts(a));
    }
}
