package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.AddressManager_;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.CityManager_;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.OrderManager_;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.pay.OrderPlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps the cart, checkout, payment and order tests share: the state a user reaches on the home
 * screen (city, log-in, config, dishes, cart), following the screens the app starts in the order it
 * started them (destroyed again once finished, so their fragments leave the event bus), and
 * reading or tapping what the front screen and its dialogs show.
 */
final class OrderScreens {
    /**
     * Controllers in the order their screens were created. sweep() and close() destroy through
     * these.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server's clock at this local (Beijing) time of day; restore with {@link #realTime()}. */
    static void at(int hour, int minute) {
        // A fixed instant at this Shanghai wall time. For example, at(22, 0) gives 14:00 UTC. The
        // Clock's zone doesn't move the instant.
        Backend.server().setClock(Clock.fixed(ZonedDateTime.of(2024, 6, 1, hour, minute, 0, 0,
                ZoneId.of("Asia/Shanghai")).toInstant(), ZoneOffset.UTC));
    }

    static void realTime() {
        Backend.server().setClock(Clock.systemUTC());
    }

    /**
     * Beijing chosen, the user logged in (null: not), the config, open hours and the dishes of the
     * given tags loaded, as the splash and the home screen load them.
     */
    static void home(String mobile, long... tags) throws Exception {
        CityManager cities = CityManager_.getInstance_(app());
        for (CityInfo city : cities.getCityList()) {
            // Only city id 1 is saved. If the list lacks it, no city is saved.
            if (city.cityId == 1) {
                cities.saveCurrentCityInfo(city);
            }
        }
        if (mobile != null) {
            Backend.login(mobile);
        }
        GeneralInfoManager info = GeneralInfoManager_.getInstance_(app());
        info.getAppConfig();
        info.updateOpenTimeInfo();
        for (long tag : tags) {
            // Loads only the first page (0) of each tag.
            DishManager_.getInstance_(app()).getDishListByTagId(tag, 0);
        }
    }

    /** Saves an address for the logged-in user: in Beijing (三里屯 branch) or, city "3", Hangzhou. */
    static void address(String cityId, String name, String mobile, String text) throws Exception {
        AddressInfo a = new AddressInfo();
        a.name = name;
        a.mobile = mobile;
        a.address = text;
        a.cityId = cityId;
        // City "3" gets one pair of coordinates. Any other id gets the Beijing pair.
        a.geoLat = cityId.equals("3") ? 30.26 : 39.933;
        a.geoLng = cityId.equals("3") ? 120.165 : 116.455;
        AddressManager_.getInstance_(app()).addAddressRemote(a);
    }

    /** Puts dishes in the cart as the dish list's add buttons do: id, count, id, count... */
    static PlaceOrderManager cart(long... idAndCount) {
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(app());
        // Takes the arguments in pairs. An odd count throws on the last id. Counts are cast to
        // int.
        for (int i = 0; i < idAndCount.length; i += 2) {
            cart.addDish(idAndCount[i], (int) idAndCount[i + 1]);
        }
        return cart;
    }

    /** Creates the order of this cart for the first saved address, as the order screen submits it. */
    static String order(long... idAndCount) throws Exception {
        AddressManager addresses = AddressManager_.getInstance_(app());
        // A default address is picked only when none is set. It is the first of the remote list,
        // and an empty list throws.
        if (!addresses.hasAddress()) {
            addresses.getmAddressList();
            addresses.saveDefaultAddress(addresses.mAddressInfoList.get(0));
        }
        cart(idAndCount);
        return OrderManager_.getInstance_(app()).createOrder();
    }

    /** An order paid cash on delivery through the app's pay call, the cart emptied again. */
    static String paidOrder(long... idAndCount) throws Exception {
        String orderNo = order(idAndCount);
        new OrderPlatform(null).paytheOrder(orderNo, 1, 0, 0);
        PlaceOrderManager_.getInstance_(app()).clear();
        return orderNo;
    }

    /**
     * Tops the wallet up with a recharge product paid through Alipay (the stand-in told to answer
     * paid), as the recharge screen pays it, then reloads the user's balance and points.
     */
    static void recharge(int productId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the callback can write the result the wait reads.
        String[] paid = {null};
        PayTask.setPaidForTest(true);
        try {
            OrderPlatform platform = new OrderPlatform(host);
            platform.setPayCallback(new OrderPlatform.PayCallback() {
                @Override
                public void onFail(String orderNo) {
                }

                @Override
                public void onSuccess(String orderNo) {
                    paid[0] = orderNo;
                }
            });
            platform.payWallet(productId, 2);
            assertTrue("recharge not paid", Backend.waitFor(() -> paid[0] != null, 8000));
        } finally {
            // Reset in finally, so a failed wait doesn't leave later payments answering paid.
            PayTask.setPaidForTest(false);
            host.finish();
        }
        UserManager_.getInstance_(app()).loadUserInfo();
    }

    // ------------------------------------------------------------------ screens

    /** Every screen the app started since the last call, created in the order it started them. */
    List<Activity> follow() {
        List<Intent> started = new ArrayList<>();
        // Robolectric hands back the most recently started intent first. Reversing restores start
        // order.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        Collections.reverse(started);
        List<Activity> list = new ArrayList<>();
        for (Intent intent : started) {
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // setup() creates, starts and resumes the screen. The controller is kept so that
                // sweep() and close() can destroy it.
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
                opened.add(c);
                list.add(c.get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Runs work posted during creation before the caller inspects the screens.
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** The last screen the app started (the others it started are created before it). */
    Activity next() {
        List<Activity> list = follow();
        // A null is passed only to get the message when nothing was started.
        assertNotNull("no screen started", list.isEmpty() ? null : list);
        return list.get(list.size() - 1);
    }

    /** Waits for the app to start screens (background work first); the last one. */
    Activity awaitNext() throws Exception {
        List<Activity> started = await(1);
        return started.get(started.size() - 1);
    }

    /** Waits for the app to start at least this many screens; all it started, in order. */
    List<Activity> await(int count) throws Exception {
        List<Activity> started = new ArrayList<>(follow());
        // Every batch follow() creates is kept, even if the wait times out. addAll is false for an
        // empty batch, so the check only passes once new screens reach the count.
        assertTrue("no screen started", started.size() >= count
                || Backend.waitFor(() -> started.addAll(follow()) && started.size() >= count, 8000));
        return started;
    }

    /** Destroys the screens that finished, as the host does. */
    void sweep() {
        // Iterates over a copy because destroy() removes from opened.
        for (ActivityController<? extends Activity> c : new ArrayList<>(opened)) {
            if (c.get().isFinishing()) {
                destroy(c);
            }
        }
    }

    void close() {
        // Newest first, so a screen is destroyed before the screens that started it.
        Collections.reverse(opened);
        for (ActivityController<? extends Activity> c : new ArrayList<>(opened)) {
            destroy(c);
        }
    }

    private void destroy(ActivityController<? extends Activity> c) {
        opened.remove(c);
        try {
            // Destroying a screen that is already gone throws. That is ignored so the remaining
            // screens are still destroyed.
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already gone
        }
    }

    static Fragment content(Activity a) {
        List<Fragment> fragments = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        // The first fragment is taken as the screen's content. Returns null when there are none.
        return fragments.isEmpty() ? null : fragments.get(0);
    }

    // ------------------------------------------------------------------ views

    /** The roots a user sees on this screen: its window and the dialogs shown over it. */
    static List<View> roots(Activity a) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without an owner count for every screen, and a null activity takes all of
            // them. Inserting at the front puts later dialogs first, and the window is searched
            // last.
            if (d.isShowing() && (a == null || d.getOwnerActivity() == null || d.getOwnerActivity() == a)) {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        if (a != null) {
            roots.add(a.getWindow().getDecorView());
        }
        return roots;
    }

    /** The shown view with this text or hint, on a dialog first; null if none. */
    static TextView find(Activity a, String text) {
        for (View root : roots(a)) {
            TextView v = find(root, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            // A hint matches only while the text is empty. && binds tighter than ||.
            if (text.contentEquals(t.getText()) || t.getText().length() == 0 && t.getHint() != null
                    && text.contentEquals(t.getHint())) {
                return t;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text (or its nearest clickable parent). */
    static void click(Activity a, String text) {
        View v = find(a, text);
        assertNotNull(text + " not shown in:\n" + texts(a), v);
        // Throws if nothing above the label is clickable.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list row showing this text. */
    static void clickRow(Activity a, String text) {
        View v = find(a, text);
        assertNotNull(text + " not shown in:\n" + texts(a), v);
        // Stops at the adapter view's direct child, the row, whose position the click needs.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the first shown view with this id, on a dialog first. */
    static void click(Activity a, int id) {
        for (View root : roots(a)) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no view " + id + " in:\n" + texts(a));
    }

    /** The texts a user sees on the screen and its dialogs, one a line. */
    static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (View root : roots(a)) {
            texts(root, sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Whether the options menu shows an item with this title. */
    static boolean hasMenu(Activity a, String title) {
        // Rebuilds the menu first, so items shown or hidden by the current state, such as edit
        // mode, are seen.
        a.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(a).getOptionsMenu();
        // With no menu, the result is false.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle())) && menu.getItem(i).isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the options menu item with this title. */
    static void menu(Activity a, String title) {
        // Rebuilds the menu first, so the item's current title and visibility are used.
        a.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle())) && item.isVisible()) {
                try {
                    // invoke() isn't on the MenuItem interface, so it is called by reflection on
                    // the item's own class.
                    item.getClass().getMethod("invoke").invoke(item);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The list's rows laid out, so their views exist. */
    static ListView laidOut(ListView list) {
        // A wide, tall exact size so rows beyond one phone screen get views. Rows past 8000 px
        // still won't.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The text of the latest toast (the app's own toast view, or a plain one); null if none. */
    static String toast() {
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // The app's own toast layout carries ToastTextView. Otherwise the plain toast text is
        // used.
        TextView text = t.getView() == null ? null
                : (TextView) t.getView().findViewById(com.jalralor.skel.R.id.ToastTextView);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the screen (or its dialogs) shows this text. */
    static boolean shows(Activity a, String text, long ms) throws Exception {
        return Backend.waitFor(() -> find(a, text) != null, ms);
    }
}
