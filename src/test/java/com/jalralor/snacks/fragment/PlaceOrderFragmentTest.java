/*
 * Robolectric tests of placing an order from the cart card. fromCart opens the cart, taps one of
 * its order buttons and returns the place-order screen once 提交订单 shows. The first test walks
 * through a pre-order: it submits without an address, picks an address, applies a coupon, views
 * the dish list, rejects an overlong note, picks a delivery time and submits, ending on the order
 * confirmation. The second test checks that an address of another city is not offered, and that a
 * session the server no longer knows sends the user to log in. Each test closes its screens and
 * resets the process in reset().
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.OrderScreens.click;
import static com.jalralor.snacks.fragment.OrderScreens.content;
import static com.jalralor.snacks.fragment.OrderScreens.find;
import static com.jalralor.snacks.fragment.OrderScreens.shows;
import static com.jalralor.snacks.fragment.OrderScreens.texts;
import static com.jalralor.snacks.fragment.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.AddressManager_;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Placing an order (PlaceOrderFragment), reached from the cart card as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderFragmentTest {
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
        FreshProcess.reset();
    }

    /**
     * The button decides the kind of order: the pre-order test passes 提前预订, the other test 马上下单.
     */
    private Activity fromCart(String button) throws Exception {
        MenuOrderListFragment_.builder().build().show();
        Activity card = screens.next();
        click(card, button);
        Activity place = screens.awaitNext();
        screens.sweep();
        assertTrue(shows(place, "提交订单", 5000));
        return place;
    }

    /** A pre-order: priced preview, policies, address, coupon, dish list, note, time, submit. */
    @Test
    public void preOrderWithAddressCouponNoteAndTime() throws Exception {
        OrderScreens.at(9, 30);
        OrderScreens.home("13700090011", 3);
        OrderScreens.address("1", "李四", "13700090011", "朝阳区工体北路1号");
        OrderScreens.cart(1004, 2);
        Activity place = fromCart("提前预订");
        String shown = texts(place);
        // The priced preview lists the 满100减20 and 满150送可乐 policies under the 156.00 total before
        // any coupon is used.
        assertTrue(shown, shown.contains("订单金额\n156.00元\n查看点餐单\n满减优惠\n满100减20\n满送优惠\n满150送可乐")
                && shown.contains("期望送达"));

        click(place, "提交订单");
        // Submitting without an address only shows a toast and starts no screen.
        assertEquals("请选择送餐地址", toast());

        click(place, "点击选择送餐地址");
        Activity addresses = screens.awaitNext();
        assertTrue(shows(addresses, "朝阳区工体北路1号", 5000));
        click(addresses, "朝阳区工体北路1号");
        screens.sweep();
        assertTrue(shows(place, "李四 13700090011\r\n朝阳区工体北路1号", 5000));

        click(place, "使用兑换券");
        Activity coupons = screens.next();
        assertTrue(shows(coupons, "新人专享5元券", 5000));
        OrderScreens.clickRow(coupons, "新人专享5元券");
        OrderScreens.menu(coupons, "选好了");
        screens.sweep();
        // The 5 coupon lowers the total from 156.00 to 151.00.
        assertTrue(shows(place, "151.00元", 5000));
        assertTrue(texts(place).contains("兑换券\n新人专享5元券\n不用了\n使用兑换券"));

        click(place, "查看点餐单");
        Activity dishes = screens.next();
        assertTrue(shows(dishes, "麻辣小龙虾(1斤)", 5000));
        shown = texts(dishes);
        // The dish list prices the two portions at ¥176; less the 20 of 满100减20 that gives 156,
        // and less the 5 coupon (shown as ¥-5) it gives the ¥151 total.
        assertTrue(shown, shown.contains("共2份，合计¥151（¥20起送）\n麻辣小龙虾(1斤)\n¥176\n2\n")
                && shown.matches("(?s).*新人专享5元券\\(\\d+\\)\n¥-5\n.*") && shown.contains("清空购物车"));
        dishes.finish();
        screens.sweep();

        TextView note = find(place, "不得超过50个字");
        // Builds a string of 51 repeats of 辣, one character over the note's limit of 50.
        note.setText(new String(new char[51]).replace('\0', '辣'));
        click(place, "提交订单");
        PopupWindow prompt = shadowOf(OrderScreens.app()).getLatestPopupWindow();
        assertEquals("最多输入50个字", ((TextView) prompt.getContentView()
                .findViewById(com.jalralor.libs.view.checkedit.R.id.text)).getText().toString());
        Backend.idle(500);
        // After waiting half a second, no new screen has been started, so the overlong note
        // blocked the submit.
        assertTrue(screens.follow().isEmpty());
        note.setText("多放辣");
        Spinner times = (Spinner) find(place, "点击设置期望送达时间").getParent();
        // With the clock set at 9:30, the second entry of the time spinner is expected to read
        // 10:30.
        times.setSelection(1);
        String time = times.getSelectedItem().toString();
        assertEquals("10:30", time);
        click(place, "提交订单");
        Activity confirm = screens.awaitNext();
        assertTrue(content(confirm) instanceof OrderDetailFragment);
        assertTrue(shows(confirm, "好了，快点送餐吧", 5000));
        shown = texts(confirm);
        assertTrue(shown, shown.contains("订单金额\n151.00元")
                && shown.contains("李四 13700090011\r\n朝阳区工体北路1号\n要求说明\n多放辣\n期望送达时间\n10:30")
                && shown.contains("还需支付151.00元"));
        assertEquals("确认订单", confirm.getTitle().toString());
    }

    /** An address of another city is no address here; a session the server dropped goes to log-in. */
    @Test
    public void addressOfAnotherCityAndExpiredSession() throws Exception {
        OrderScreens.at(22, 0);
        OrderScreens.home("13700090012", 2);
        OrderScreens.address("3", "王五", "13700090012", "西湖区南山路1号");
        AddressManager addresses = AddressManager_.getInstance_(OrderScreens.app());
        // The saved address has city id 3, so getmAddressList() leaves it out even though
        // mAddressInfoList holds it; making it the default still keeps it off the place-order
        // screen.
        assertTrue(addresses.getmAddressList().isEmpty());
        addresses.saveDefaultAddress(addresses.mAddressInfoList.get(0));
        OrderScreens.cart(1001, 1);
        Activity place = fromCart("马上下单");
        assertFalse(texts(place).contains("西湖区南山路1号"));
        assertTrue(find(place, "点击选择送餐地址") != null);
        click(place, "提交订单");
        assertEquals("请选择送餐地址", toast());
        place.finish();
        screens.sweep();

        UserManager user = UserManager_.getInstance_(OrderScreens.app());
        UserInfo info = user.getUserInfo();
        // Replaces the stored session id with one the backend does not know, so the next order
        // request fails on the session.
        info.sessionId = "dropped-by-the-server";
        user.saveUserInfo(info);
        MenuOrderListFragment_.builder().build().show();
        click(screens.next(), "马上下单");
        place = screens.awaitNext();
        Activity login = screens.awaitNext();
        assertTrue(login instanceof LoginActivity_);
        // The failed session opens LoginActivity_ with type 0, closes the place-order screen and
        // logs the user out.
        assertEquals(0, login.getIntent().getIntExtra("type", -1));
        assertTrue(place.isFinishing());
        assertFalse(user.isLoggedIn());
    }
}
