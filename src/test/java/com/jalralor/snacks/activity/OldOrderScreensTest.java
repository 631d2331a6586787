/*
 * Robolectric tests for the older order activities, run in city 1 with the server's clock fixed at
 * an evening time. Orders are either placed through PlaceOrderActivity or created by
 * OldScreens.unpaidOrder, then shown, paid, cancelled or deleted through the screens. Results are
 * checked in the intents started through the application and in OrderManager's view of the order.
 * start() builds an activity from given extras, and startedClasses() turns the queue of started
 * intents into start order.
 */
package com.jalralor.snacks.activity;

import static com.jalralor.snacks.activity.OldScreens.click;
import static com.jalralor.snacks.activity.OldScreens.content;
import static com.jalralor.snacks.activity.OldScreens.find;
import static com.jalralor.snacks.activity.OldScreens.root;
import static com.jalralor.snacks.activity.OldScreens.texts;
import static com.jalralor.snacks.activity.OldScreens.unpaidOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalralor.libs.view.list.PinListView;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.OrderManager_;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The old order screens, started as the host starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldOrderScreensTest {
    /**
     * 20:00 in the Asia/Shanghai zone; the server's clock is fixed to it before each test so its
     * time-dependent answers are the same on every run.
     */
    private static final ZonedDateTime EVENING = ZonedDateTime.of(2024, 6, 1, 20, 0, 0, 0, ZoneId.of("Asia/Shanghai"));
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    /**
     * Runs before each test: the server clock is set to EVENING and city 1 is stored, so every
     * test begins in the same city at the same time.
     */
    @Before
    public void evening() {
        app = RuntimeEnvironment.getApplication();
        Backend.server().setClock(Clock.fixed(EVENING.toInstant(), ZoneOffset.UTC));
        new LocalInfoPref_(app).cityId().put(1L);
    }

    /**
     * The server goes back to the system clock before the process state is reset.
     */
    @After
    public void restoreClock() throws Exception {
        Backend.server().setClock(Clock.systemUTC());
        FreshProcess.reset();
    }

    /**
     * Copies the given extras into an explicit intent for c and runs the activity through setup().
     */
    private Activity start(Class<? extends Activity> c, Intent extras) {
        Intent i = new Intent(app, c).putExtras(extras);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The activities started since the last call, in the order they were started. */
    private List<String> startedClasses() {
        // Drains the queue. Robolectric returns the newest intent first, and inserting each one at
        // index 0 reverses that: starts of A, then B, then C come out as C, B, A and end up as [A,
        // B, C].
        List<String> names = new ArrayList<>();
        for (Intent i; (i = next()) != null; ) {
            names.add(0, i.getComponent().getClassName());
        }
        return names;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** PlaceOrderActivity submits the cart, OrderDetailActivity (previewing) pays it by cash. */
    @Test
    public void placeOrderThenPayCash() throws Exception {
        Backend.login("13700150001");
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(app);
        // The dish list for tag 2 is loaded before dish 1001 is put in the cart.
        DishManager_.getInstance_(app).getDishListByTagId(2, 0);
        cart.addDish(1001, 1);
        Activity place = start(PlaceOrderActivity_.class, new Intent());
        // The screen's texts are the failure message, so a missing ￥30 shows what was displayed
        // instead.
        assertNotNull(texts(root(place)), find(root(place), "￥30"));
        click(content(place), "选择兑换券");
        assertEquals(CouponListActivity_.class.getName(), next().getComponent().getClassName());
        click(content(place), "查看点餐单");
        // The dish list is built from the intent the place-order screen started.
        Activity dishes = Robolectric.buildActivity(OrderDishListActivity_.class, next()).setup().get();
        assertTrue(Backend.waitFor(() -> find(root(dishes), "羊肉串") != null, 5000));
        PlaceOrderActivity p = (PlaceOrderActivity) place;
        // Address and name are set directly on the activity's list items.
        p.mDetailedAddressListItem.setDescription("朝阳区三里屯路19号");
        p.mNameListItem.setDescription("李四");
        click(root(place), "提交订单");
        // A one-element array lets the lambda keep the intent it pops; waitFor polls next() until
        // one arrives or 5 s pass.
        Intent[] detail = new Intent[1];
        assertTrue(Backend.waitFor(() -> (detail[0] = next()) != null, 5000));
        assertEquals(OrderDetailActivity_.class.getName(), detail[0].getComponent().getClassName());
        assertTrue(detail[0].getBooleanExtra("is_previewing", false));
        String orderNo = detail[0].getStringExtra("order_no");

        Activity confirm = Robolectric.buildActivity(OrderDetailActivity_.class, detail[0]).setup().get();
        assertTrue(Backend.waitFor(() -> find(root(confirm), "货到付款") != null, 5000));
        assertNotNull(find(root(confirm), orderNo));
        click(root(confirm), "确认下单");
        // Waiting for the first start and then 300 ms more lets all the starts that follow the
        // payment be queued before they are read in order.
        assertTrue(Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Backend.idle(300);
        assertEquals(Arrays.asList(HomeActivity_.class.getName(), OrderListActivity_.class.getName(),
                OrderDetailActivity_.class.getName()), startedClasses());
        OrderDetailInfo paid = OrderManager_.getInstance_(app).getDetailInfo(orderNo);
        assertEquals(2, paid.orderStatus);
    }

    /** OrderListActivity lists the user's orders and a tap opens OrderDetailActivity. */
    @Test
    public void orderListOpensDetail() throws Exception {
        // unpaidOrder gives the number of a new unpaid order for this mobile, which the list must
        // show along with 待支付.
        String no = unpaidOrder("13700150002");
        Activity list = start(OrderListActivity_.class, new Intent());
        PinListView rows = list.findViewById(R.id.list);
        assertTrue(Backend.waitFor(() -> find(rows, no) != null, 5000));
        assertNotNull(find(rows, "待支付"));
        shadowOf(rows).performItemClick(0);
        Intent open = next();
        assertEquals(OrderDetailActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(no, open.getStringExtra("order_no"));
    }

    /** OrderDetailActivity shows an unpaid order, opens its dish list and cancels it. */
    @Test
    public void orderDetailShowsDishesAndCancels() throws Exception {
        String no = unpaidOrder("13700150003");
        Activity detail = start(OrderDetailActivity_.class, new Intent().putExtra("order_no", no));
        assertTrue(Backend.waitFor(() -> find(root(detail), "马上支付") != null, 5000));
        assertNotNull(find(root(detail), "李四"));
        click(root(detail), "查看点餐单");
        Intent dishes = next();
        assertEquals(no, dishes.getStringExtra("order_no"));
        Activity dishList = Robolectric.buildActivity(OrderDishListActivity_.class, dishes).setup().get();
        assertTrue(Backend.waitFor(() -> find(root(dishList), "羊肉串") != null, 5000));

        // Cancelling asks for confirmation. After 200 ms the latest dialog's positive button is
        // pressed, which must finish the detail and change the order's status to 6.
        click(root(detail), "取消订单");
        Backend.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.waitFor(detail::isFinishing, 5000));
        assertEquals(6, OrderManager_.getInstance_(app).getDetailInfo(no).orderStatus);
    }

    /** 马上支付 offers the three pay types; after a rotation the offer is closed, not empty. */
    @Test
    public void orderDetailOffersPayTypes() throws Exception {
        String no = unpaidOrder("13700150005");
        ActivityController<OrderDetailActivity_> c = Robolectric.buildActivity(OrderDetailActivity_.class,
                new Intent(app, OrderDetailActivity_.class).putExtra("order_no", no)).setup();
        assertTrue(Backend.waitFor(() -> find(root(c.get()), "马上支付") != null, 5000));
        click(root(c.get()), "马上支付");
        Backend.idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, dialog.getListView().getCount());
        // recreate() rebuilds the activity from saved state. AlertDialogFragment.onCreate
        // dismisses a copy restored that way, so no fragment may remain under the tag.
        c.recreate();
        Backend.idle(200);
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("AlertDialogFragment"));
    }

    /** OrdersActivity shows its empty view, then deletes a selected order. */
    @Test
    public void ordersShowsEmptyThenDeletes() throws Exception {
        Backend.login("13700150004");
        // With no orders the empty view must appear. The order is created only afterwards, so a
        // new OrdersActivity is needed to list it.
        Activity empty = start(OrdersActivity_.class, new Intent());
        assertTrue(Backend.waitFor(() -> find(root(empty), "没有订单") != null, 5000));

        String no = unpaidOrder("13700150004");
        Activity orders = start(OrdersActivity_.class, new Intent());
        PinListView rows = orders.findViewById(R.id.list);
        assertTrue(Backend.waitFor(() -> find(rows, no) != null, 5000));
        // In edit mode, selecting row 0 and deleting it must remove the order from the list and
        // leave page 0 of OrderManager's list empty.
        click(root(orders), "编辑");
        shadowOf(rows).performItemClick(0);
        click(root(orders), "删除订单");
        assertTrue(Backend.waitFor(() -> find(rows, no) == null, 5000));
        assertTrue(OrderManager_.getInstance_(app).getOrderList(0).isEmpty());
    }
}
