/*
 * Opens the cart card the way the home cart bar does and drives it through OrderScreens helpers.
 * Those helpers set the backend time, start the home for a given account, fill the cart and step
 * through the screens the card starts. The first test edits a two-dish cart and opens the fee
 * rule, then goes on to the order screen. The second test walks the checks that can stop an order:
 * opening hours, minimum amount, stock and per-user limits, log-in, and the empty cart. Time,
 * screens and process state are restored after each test.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.OrderScreens.click;
import static com.jalralor.snacks.fragment.OrderScreens.content;
import static com.jalralor.snacks.fragment.OrderScreens.texts;
import static com.jalralor.snacks.fragment.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.event.ToIndexEvent;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.widget.Widget;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart card (MenuOrderListFragment with OrderDishCard), opened as the home cart bar opens it. */
@RunWith(RobolectricTestRunner.class)
public class MenuOrderListFragmentTest {
    private final OrderScreens screens = new OrderScreens();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void reset() throws Exception {
        // Open screens are closed before time and process state are reset, so no screen keeps
        // running against the reset state.
        screens.close();
        OrderScreens.realTime();
        FreshProcess.reset();
    }

    /** Review and edit the cart, read the fee rule, then go on to place the order. */
    @Test
    public void editsTheCartAndGoesOnToPlaceTheOrder() throws Exception {
        OrderScreens.at(22, 0);
        // The home starts for this phone number with the numbers given as its other arguments;
        // cart takes dish id and count pairs: 1001 once and 1002 once.
        OrderScreens.home("13700090001", 2);
        PlaceOrderManager cart = OrderScreens.cart(1001, 1, 1002, 1);
        MenuOrderListFragment_.builder().build().show();
        Activity card = screens.next();
        // The fee rule text arrives from the backend, so the card is polled for it for up to five
        // seconds before its texts are read.
        assertTrue(OrderScreens.shows(card, "满100减20", 5000));
        String shown = texts(card);
        // With ¥30 + ¥12 the total is ¥42 and the delivery fee 6.0; texts joins the card's texts
        // with newlines in screen order.
        assertTrue(shown, shown.contains("合计：¥42\n20元起送\n6.0元送餐费\n羊肉串(10串)\n¥30\n1\n烤鸡翅(4只)\n¥12\n1")
                && shown.contains("马上下单"));

        click(card, R.id.btn_plus);
        shown = texts(card);
        // The first plus button belongs to the first row, 1001: two of it make ¥60, the total
        // becomes ¥72, and the fee shown drops to 0.0.
        assertTrue(shown, shown.contains("合计：¥72\n20元起送\n0.0元送餐费\n羊肉串(10串)\n¥60\n2"));
        assertEquals(2, cart.getDishCount(1001));

        // The fee text is clickable and opens a screen titled "配送费规则" whose content's url argument
        // is the backend's "/h5/fee" page.
        click(card, "0.0元送餐费");
        Activity rule = screens.next();
        assertEquals("配送费规则", rule.getTitle().toString());
        assertEquals(Backend.server().url() + "/h5/fee", content(rule).getArguments().getString("url"));

        click(card, "马上下单");
        // Going on to order finishes the card, and the next screen hosts a PlaceOrderFragment;
        // that screen starts asynchronously, so it is awaited.
        Activity place = screens.awaitNext();
        assertTrue(card.isFinishing());
        assertTrue(content(place) instanceof PlaceOrderFragment);
    }

    /** The checks before ordering: hours, minimum, stock and limits, log-in, empty cart. */
    @Test
    public void checksHoursMinimumStockLoginAndEmptyCart() throws Exception {
        OrderScreens.at(6, 0);
        // Passing null as the phone number starts the home logged out, which is what makes the
        // later order press go to log-in.
        OrderScreens.home(null, 2, 3, 5);
        PlaceOrderManager cart = OrderScreens.cart(1010, 1);
        MenuOrderListFragment_.builder().build().show();
        Activity card = screens.next();
        click(card, "提前预订");
        // At 06:00 the button reads "提前预订", and pressing it only explains the delivery and booking
        // hours in a toast.
        assertEquals("配送时间 10:00 - 次日04:00\n09:00 起可提前预订", toast());

        OrderScreens.at(22, 0);
        // The open-time info is cached, so after moving the clock to 22:00 it is fetched again
        // before the card will check anything else.
        GeneralInfoManager_.getInstance_(OrderScreens.app()).updateOpenTimeInfo();
        click(card, "马上下单");
        // A single 1010 stays under the 20 yuan minimum, so ordering is refused with a toast.
        assertEquals("您购买的商品未达到起送金额20元", toast());

        // The new cart holds a sold-out dish (1003) and three of a dish limited to two per user
        // (1004). The backend's answer appears as a dialog with a "知道了" button.
        OrderScreens.cart(1003, 1, 1004, 3, 1001, 1);
        click(card, "马上下单");
        assertTrue(OrderScreens.shows(card, "知道了", 5000));
        String shown = texts(card);
        assertTrue(shown, shown.contains("您选择的 [烤韭菜]卖光了，正在补货中，将从点餐单中移除。"
                + "麻辣小龙虾(1斤)每个用户限购2份，将变更为2份。"));
        click(card, "知道了");
        // Acknowledging applies the changes: 1003 is removed and 1004 is cut from 3 to 2.
        assertEquals(0, cart.getDishCount(1003));
        assertEquals(2, cart.getDishCount(1004));
        View row = OrderScreens.find(card, "麻辣小龙虾(1斤)");
        // Climbs from the dish name to the enclosing Widget row, so the plus button found is that
        // dish's own and not the first one in the card.
        while (!(row instanceof Widget)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_plus).performClick();
        // Adding past the limit only shows the limit message and leaves the count at 2.
        assertTrue(OrderScreens.shows(card, "麻辣小龙虾(1斤)每人限购2份哦", 3000));
        assertEquals(2, cart.getDishCount(1004));
        click(card, "确定");

        click(card, "马上下单");
        Activity login = screens.awaitNext();
        assertTrue(login instanceof LoginActivity_);
        // Logged out, ordering starts LoginActivity_ with type 0. The screen is finished and swept
        // so the card is current again.
        assertEquals(0, login.getIntent().getIntExtra("type", -1));
        login.finish();
        screens.sweep();

        ToIndex toIndex = new ToIndex();
        // The subscriber is registered before the clear, so only a ToIndexEvent from the "去点餐"
        // press below is counted.
        EventBusUtils.register(toIndex);
        click(card, R.id.clear_order_imageView);
        // Clearing asks for confirmation; after OK the cart is empty and the card shows its empty
        // state with "去点餐".
        click(card, card.getString(android.R.string.ok));
        assertEquals(0, cart.getTotalCount());
        shown = texts(card);
        assertTrue(shown, shown.contains("购物车是空的") && shown.contains("去点餐"));
        click(card, "去点餐");
        // "去点餐" finishes the card and posts ToIndexEvent, which the subscriber below records.
        assertTrue(card.isFinishing());
        assertTrue(toIndex.posted);
    }

    /**
     * EventBus subscriber that records whether a ToIndexEvent was posted after it was registered.
     */
    public static class ToIndex {
        boolean posted;

        public void onEvent(ToIndexEvent e) {
            posted = true;
        }
    }
}
