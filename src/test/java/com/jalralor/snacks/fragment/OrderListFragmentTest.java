/*
 * Robolectric tests of the order list screen, run against the local test backend. `orders` seeds a
 * user with unpaid orders, `open` shows `OrderListFragment_` as an activity, and `shownOrders`
 * reads the order numbers back out of the list adapter. `@BeforeClass` starts the backend once.
 * `@After` undoes what a test may have changed: the base URL pointed at "/gone", open screens, the
 * fixed clock and process state. The two tests cover paging, opening an order, deleting picked
 * orders, an empty pick, failed requests with a retry, and a rejected session that sends the user
 * to login.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.OrderScreens.click;
import static com.jalralor.snacks.fragment.OrderScreens.content;
import static com.jalralor.snacks.fragment.OrderScreens.shows;
import static com.jalralor.snacks.fragment.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.jalralor.libs.network.NetworkConf;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.entity.OrderInfo;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order list (OrderListFragment), opened as the profile's "夜宵订单" row opens it. */
@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {
    /**
     * Keeps track of the activities a test opens; `screens.next()` and `awaitNext()` hand them out
     * in order, and `reset` closes whatever is left.
     */
    private final OrderScreens screens = new OrderScreens();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void reset() throws Exception {
        // Restored before anything else so that a test which fails while the URL points at "/gone"
        // does not leave the next test with an unreachable server.
        NetworkConf.setBaseUrl(Backend.server().url());
        screens.close();
        OrderScreens.realTime();
        FreshProcess.reset();
    }

    /** A user with this many unpaid orders (newest first). */
    private static List<String> orders(String mobile, int count) throws Exception {
        // The clock is fixed through `OrderScreens.at`, and `reset` returns it to real time with
        // `realTime()`.
        OrderScreens.at(22, 0);
        OrderScreens.home(mobile, 5);
        OrderScreens.address("1", "钱一", mobile, "朝阳区东三环中路5号");
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each order is placed at its own time value (22, i), so the orders differ in placing
            // time.
            OrderScreens.at(22, i);
            // Inserting at index 0 keeps the returned list newest first. With a count of 12,
            // `get(0)` is the twelfth order placed and `get(11)` is the first.
            orders.add(0, OrderScreens.order(1012, 2));
            // Emptying the cart after each order means the next order holds only its own single
            // line of dish 1012.
            PlaceOrderManager_.getInstance_(OrderScreens.app()).clear();
        }
        return orders;
    }

    private Activity open() throws Exception {
        OrderListFragment_.builder().build().showAsActivity();
        return screens.next();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    /**
     * Only `OrderInfo` items are counted, so any other rows in the adapter do not change the size
     * the tests wait for.
     */
    private static List<String> shownOrders(ListView list) {
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OrderInfo) {
                nos.add(((OrderInfo) item).orderNo);
            }
        }
        return nos;
    }

    /** Pages of ten, an order opened, then two picked in edit mode and deleted. */
    @Test
    public void pagesOpensAndDeletesPickedOrders() throws Exception {
        List<String> orders = orders("13700090051", 12);
        Activity list = open();
        // Twelve orders exist but the first page holds ten, so this waits up to 5000 ms for
        // exactly ten rows before checking that they are the newest ten.
        assertTrue(Backend.waitFor(() -> shownOrders(list(list)).size() == 10, 5000));
        assertEquals(orders.subList(0, 10), shownOrders(list(list)));
        // The list is laid out first so that the footer view exists to be clicked.
        OrderScreens.laidOut(list(list));
        click(list, R.id.load_more_footer);
        assertTrue(Backend.waitFor(() -> shownOrders(list(list)).size() == 12, 5000));
        assertEquals(orders, shownOrders(list(list)));

        OrderScreens.laidOut(list(list));
        // Outside edit mode, a row click opens that order's detail, which receives the order
        // number in its "orderNo" argument.
        OrderScreens.clickRow(list, orders.get(1));
        Activity detail = screens.next();
        assertEquals(orders.get(1), content(detail).getArguments().getString("orderNo"));
        detail.finish();
        screens.sweep();

        // In edit mode, row clicks pick orders instead of opening them.
        OrderScreens.menu(list, "编辑");
        OrderScreens.laidOut(list(list));
        OrderScreens.clickRow(list, orders.get(0));
        OrderScreens.clickRow(list, orders.get(2));
        click(list, "删除订单");
        click(list, "确定");
        // After a successful delete, the old list finishes and a fresh one opens. Twelve minus the
        // two picked leaves exactly ten, which fill one page.
        Activity reopened = screens.awaitNext();
        assertEquals("删除成功", toast());
        assertTrue(list.isFinishing());
        assertTrue(Backend.waitFor(() -> shownOrders(list(reopened)).size() == 10, 5000));
        List<String> left = new ArrayList<>(orders);
        // Index 2 is removed before index 0. The other way round, removing index 0 would shift the
        // third order to index 1, and the wrong order would be dropped.
        left.remove(2);
        left.remove(0);
        assertEquals(left, shownOrders(list(reopened)));
    }

    /** Nothing picked to delete; the server unreachable, then a retry; a dropped session. */
    @Test
    public void emptyPickHttpErrorAndLoginNeeded() throws Exception {
        List<String> orders = orders("13700090052", 1);
        Activity list = open();
        assertTrue(Backend.waitFor(() -> shownOrders(list(list)).size() == 1, 5000));
        OrderScreens.menu(list, "编辑");
        click(list, "删除订单");
        click(list, "确定");
        // Confirming with nothing picked only raises this toast.
        assertEquals("您没有选择任何订单", toast());
        // a delete the server can't be reached for closes its loading dialog
        OrderScreens.laidOut(list(list));
        OrderScreens.clickRow(list, orders.get(0));
        // Requests to this path fail, so the delete takes the network-error branch.
        NetworkConf.setBaseUrl(Backend.server().url() + "/gone");
        click(list, "删除订单");
        click(list, "确定");
        assertTrue(Backend.waitFor(() -> "网络异常，请稍后再试".equals(toast()), 5000));
        // The short idle lets the dialog dismissal run before its state is read.
        Backend.idle(200);
        assertFalse(((PinBaseFragment) content(list)).mProgressDialog.isShowing());
        NetworkConf.setBaseUrl(Backend.server().url());
        list.finish();
        screens.sweep();

        // A load failure shows the list's error text, and clicking that text reloads the list once
        // the URL is good again.
        NetworkConf.setBaseUrl(Backend.server().url() + "/gone");
        Activity failed = open();
        assertTrue(Backend.waitFor(() -> "网络异常，请稍后再试".equals(toast()), 5000));
        assertTrue(shows(failed, failed.getString(R.string.common_list_error_text), 3000));
        NetworkConf.setBaseUrl(Backend.server().url());
        click(failed, failed.getString(R.string.common_list_error_text));
        assertTrue(Backend.waitFor(() -> shownOrders(list(failed)).equals(orders), 5000));
        failed.finish();
        screens.sweep();

        UserManager user = UserManager_.getInstance_(OrderScreens.app());
        UserInfo info = user.getUserInfo();
        // The server rejects this session id, so opening the list must start `LoginActivity_` with
        // type 0 and leave the user logged out.
        info.sessionId = "dropped-by-the-server";
        user.saveUserInfo(info);
        open();
        Activity login = screens.awaitNext();
        assertTrue(login instanceof LoginActivity_);
        assertEquals(0, login.getIntent().getIntExtra("type", -1));
        assertFalse(user.isLoggedIn());
    }
}
