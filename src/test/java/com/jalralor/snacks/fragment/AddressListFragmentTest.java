/*
 * Robolectric tests that walk the address book from the user's side: adding a first address
 * through the map and the completing screen, choosing one for an order, editing and deleting with
 * a confirm, and opening the book with no session. The backend starts once per class, and
 * FreshProcess.reset runs before the first test and after each one, so every test begins from a
 * reset. Each test picks a city, logs in or not, and may seed addresses through AddressManager. It
 * then builds HomeActivity_, shows the fragment as an activity and takes each newly started screen
 * in turn from Places.next.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.Places.IN_LAT;
import static com.jalralor.snacks.fragment.Places.IN_LNG;
import static com.jalralor.snacks.fragment.Places.OUT_LAT;
import static com.jalralor.snacks.fragment.Places.OUT_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.AddressManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.view.AddressView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The address book: adding (through the map and the completing screen), selecting, editing, deleting. */
@RunWith(RobolectricTestRunner.class)
public class AddressListFragmentTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        // Resetting after every test keeps one test's login, city, cart and addresses from
        // reaching the next.
        FreshProcess.reset();
    }

    @Test
    public void emptyBookOpensNewAddressCompletedOnTheMapAndSaved() throws Exception {
        // City 1 is chosen before login, and the device location and geocoder reply are set before
        // any screen opens, so the map later settles on IN_LAT/IN_LNG and names that point.
        Places.inCity(1);
        String mobile = "13700110002";
        Backend.login(mobile);
        Places.locateAt(IN_LAT, IN_LNG);
        Places.geocoderKnows(Places.place(IN_LAT, IN_LNG, "三里屯路", "太古里"));
        Robolectric.buildActivity(HomeActivity_.class).setup();
        AddressListFragment_.builder().isSelectAddress(false).build().showAsActivity();
        // The first started screen is the book; with no addresses the next started screen is
        // already the new-address form, with no tap in between.
        Activity book = Places.next();
        assertEquals("地址管理", book.getTitle().toString());

        // no address yet: the new-address form opens by itself; each check in turn
        Activity form = Places.next();
        assertEquals("添加新地址", form.getTitle().toString());
        // A new address has no "删除地址" entry, unlike the edit form reached in
        // editThenDeleteWithConfirm.
        assertNull(Places.text(form, "删除地址"));
        // Save checks run in a fixed order: an empty name gives the "不能为空" prompt first, and only
        // once a name is set does the missing address give the "请选择地址" toast.
        Places.menu(form, "保存");
        assertEquals("不能为空", Places.prompt());
        Places.hinted(form, "订餐人姓名").setText("韩梅梅");
        Places.menu(form, "保存");
        assertEquals("请选择地址", Places.toast());

        // the address: a point on the map, then building and door
        Places.tap(form, "送餐地址");
        Activity map = Places.next();
        // Waits up to 5 s until the button shows and the camera latitude is within 1e-4 of IN_LAT,
        // meaning the map has moved to the located point before the button is clicked.
        assertTrue(Backend.waitFor(() -> ((TextView) map.findViewById(R.id.text_btn)).isShown()
                && Math.abs(((MapFragment) Places.content(map)).mapView.getMap().getCameraPosition().target.latitude - IN_LAT) < 1e-4, 5000));
        map.findViewById(R.id.text_btn).performClick();
        // The tip view must show after the click before "确定" is pressed.
        assertTrue(Backend.waitFor(() -> map.findViewById(R.id.tip_textView).isShown(), 3000));
        Places.menu(map, "确定");
        Activity complete = Places.next();
        assertEquals("完善地址", complete.getTitle().toString());
        // The completing screen is prefilled with the geocoder's road and name joined with no
        // separator: "三里屯路" + "太古里".
        assertNotNull(Places.text(complete, "三里屯路太古里"));
        Places.menu(complete, "保存");
        assertEquals("不能为空", Places.prompt());
        Places.hinted(complete, "输入小区名、楼号、及门牌号").setText("3号楼501");
        Places.menu(complete, "保存");
        // Saving closes the completing screen at once, while the map closes shortly after (up to 2
        // s); the form then shows road, name and door joined, "三里屯路太古里" + "3号楼501".
        assertTrue(complete.isFinishing());
        assertTrue(Backend.waitFor(map::isFinishing, 2000));
        assertNotNull(Places.text(form, "三里屯路太古里3号楼501"));

        // the phone, verified by SMS
        Places.menu(form, "保存");
        // With a name and an address set, saving is still refused until the phone number is
        // verified.
        assertEquals("请验证手机号", Places.toast());
        Places.tap(form, "手机号码");
        Activity phone = Places.next();
        TextView number = phone.findViewById(R.id.register_input_phone);
        number.setText(mobile);
        phone.findViewById(R.id.register_btn_get_code).performClick();
        // The code is read from the backend's record of the last SMS sent to this mobile, only
        // after that record exists, so the request has reached the server before the code is
        // typed.
        assertTrue(Backend.waitFor(() -> Backend.server().lastSmsCode(mobile) != null, 3000));
        ((TextView) phone.findViewById(R.id.register_input_code)).setText(Backend.server().lastSmsCode(mobile));
        shadowOf(phone).clickMenuItem(R.id.action_done);
        assertTrue(Backend.waitFor(phone::isFinishing, 3000));
        assertNotNull(Places.text(form, mobile));

        // saved at the stand-in: the form closes, the book reloads and shows it
        Places.menu(form, "保存");
        // A complete save closes the form asynchronously; the book must then reload to show the
        // new row.
        assertTrue(Backend.waitFor(form::isFinishing, 3000));
        assertTrue(Backend.waitFor(() -> Places.text(book, "三里屯路太古里3号楼501") != null, 3000));
        // A book row shows the name, two spaces, then the mobile.
        assertNotNull(Places.text(book, "韩梅梅  " + mobile));
    }

    @Test
    public void selectOneOfTheCityForTheOrderRepricesIt() throws Exception {
        Places.inCity(1);
        String mobile = "13700110003";
        Backend.login(mobile);
        // Two addresses are seeded for the same user: one in city 1 at IN_LAT/IN_LNG, and one in
        // city 3 at 30.26/120.165.
        AddressManager addresses = AddressManager_.getInstance_(Places.app());
        addresses.addAddressRemote(Places.address("李雷", mobile, 1, "工体北路8号", IN_LAT, IN_LNG));
        addresses.addAddressRemote(Places.address("李雷", mobile, 3, "南山路100号", 30.26, 120.165));
        // Dish 1001 is fetched before it is added twice to a cart cleared first.
        DishManager_.getInstance_(Places.app()).getDish(1001);
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(Places.app());
        cart.clear();
        cart.addDish(1001, 2);
        Robolectric.buildActivity(HomeActivity_.class).setup();
        PlaceOrderFragment_.builder().build().showAsActivity();
        Activity order = Places.next();
        assertTrue(Backend.waitFor(() -> Places.hinted(order, "点击选择送餐地址") != null, 5000));
        // The order's address field starts empty, since no default address has been chosen yet.
        assertEquals("", Places.hinted(order, "点击选择送餐地址").getText().toString());

        // the book lists 北京's address only; tapping it selects it for the order
        Places.tap(Places.hinted(order, "点击选择送餐地址"));
        Activity book = Places.next();
        assertEquals("地址选择", book.getTitle().toString());
        assertTrue(Backend.waitFor(() -> Places.text(book, "工体北路8号") != null, 3000));
        // The city-3 address is not listed, because the book shows only addresses of the current
        // city 1.
        assertNull(Places.text(book, "南山路100号"));
        Places.tap(book, "工体北路8号");
        // Tapping a row closes the book synchronously and stores that address as the default.
        assertTrue(book.isFinishing());
        assertEquals("工体北路8号", addresses.getDefaultAddressInfo().address);
        // the order is priced again for it and shows it
        assertTrue(Backend.waitFor(() -> Places.text(order, "李雷 " + mobile + "\r\n工体北路8号") != null, 3000));
        // The repriced order shows "60.00元" for two of dish 1001.
        assertNotNull(Places.text(order, "60.00元"));
    }

    @Test
    public void editThenDeleteWithConfirm() throws Exception {
        Places.inCity(1);
        String mobile = "13700110004";
        Backend.login(mobile);
        AddressManager addresses = AddressManager_.getInstance_(Places.app());
        // Both addresses belong to city 1, so both are listed; the wait is for the second one
        // added.
        addresses.addAddressRemote(Places.address("张伟", mobile, 1, "工体北路8号", IN_LAT, IN_LNG));
        addresses.addAddressRemote(Places.address("张伟", mobile, 1, "左安路1号", OUT_LAT, OUT_LNG));
        Robolectric.buildActivity(HomeActivity_.class).setup();
        AddressListFragment_.builder().build().showAsActivity();
        Activity book = Places.next();
        assertTrue(Backend.waitFor(() -> Places.text(book, "左安路1号") != null, 3000));

        // edit: the form holds the address; a new name is saved at the stand-in
        editButtonOf(book, "工体北路8号").performClick();
        Activity edit = Places.next();
        // The edit form is titled "编辑地址" and prefilled with the stored name and mobile.
        assertEquals("编辑地址", edit.getTitle().toString());
        TextView name = Places.hinted(edit, "订餐人姓名");
        assertEquals("张伟", name.getText().toString());
        assertNotNull(Places.text(edit, mobile));
        name.setText("张伟伟");
        Places.menu(edit, "保存");
        assertTrue(Backend.waitFor(edit::isFinishing, 3000));
        // The new name shows in the book only after the save completes and the book reloads.
        assertTrue(Backend.waitFor(() -> Places.text(book, "张伟伟  " + mobile) != null, 3000));

        // delete the order's default address: asked first, then gone from the book and as default
        addresses.saveDefaultAddress(addresses.getmAddressList().get(0));
        editButtonOf(book, "左安路1号").performClick();
        Activity other = Places.next();
        Places.tap(other, "删除地址");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The delete tap only shows the dialog; the form stays open until the positive button is
        // pressed.
        assertFalse(other.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.waitFor(other::isFinishing, 3000));
        // After the confirm, the form closes and the book reloads without the deleted row, keeping
        // the other one.
        assertTrue(Backend.waitFor(() -> Places.text(book, "左安路1号") == null, 3000));
        assertNotNull(Places.text(book, "工体北路8号"));
        assertNull(addresses.getDefaultAddressInfo());
    }

    @Test
    public void addressBookWithoutASessionOpensLogin() throws Exception {
        Places.inCity(1);
        Robolectric.buildActivity(HomeActivity_.class).setup();
        AddressListFragment_.builder().build().showAsActivity();
        // The first started screen is the book; the one after it must be the login screen.
        Places.next();
        // the stand-in answers 401: the login screen, and no new-address form
        assertEquals(LoginActivity_.class, Places.next().getClass());
        Backend.idle(700);
        // After 700 ms of idling nothing else has started, so no new-address form opened behind
        // the login screen.
        assertNull(Backend.nextActivity());
    }

    /**
     * Walks up the parents from the view showing the address until it reaches the enclosing
     * AddressView and returns that row's edit button. When the text is missing, Places.text gives
     * null, the loop never runs and the AssertionError reports the address.
     */
    private static View editButtonOf(Activity book, String address) {
        for (View v = Places.text(book, address); v != null; v = (View) v.getParent()) {
            if (v instanceof AddressView) {
                return v.findViewById(R.id.edit_address_imageView);
            }
        }
        throw new AssertionError("no row " + address);
    }
}
