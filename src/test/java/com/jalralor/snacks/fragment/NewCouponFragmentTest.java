/*
 * Redeems a coupon code from the coupon list, which is opened not for selecting, through the
 * redeem screen it starts. An empty field, an unknown code and a scan that returns nothing each
 * leave the screen open; the scan also keeps the typed text. A good code closes the screen, and
 * the list reloads with the new coupon. PerkScreens steps through the started screens and hands
 * results back with deliver.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Redeeming a coupon code, typed or scanned, from my coupons; the list reloads with the new coupon. */
@RunWith(RobolectricTestRunner.class)
public class NewCouponFragmentTest {
    private final PerkScreens screens = new PerkScreens();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void redeemCode() throws Exception {
        Backend.login("13700120003");
        // isSelectCoupon(false) opens the list for browsing; the user's existing coupon must show
        // before redeeming starts.
        Activity list = screens.show(CouponListFragment_.builder().isSelectCoupon(false).build());
        ListView rows = list.findViewById(R.id.list);
        assertTrue(Backend.waitFor(() -> PerkScreens.texts(list).contains("新人专享5元券"), 5000));
        PerkScreens.click(list, "+兑换");
        Activity redeem = screens.next();
        EditText input = PerkScreens.first(redeem.getWindow().getDecorView(), EditText.class);
        // The code field takes numbers only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());

        // nothing typed: the field says so
        PerkScreens.click(redeem, "领取");
        // An empty field is reported in a popup window next to the field, not in a toast, so the
        // latest popup's text view is read.
        TextView prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text);
        assertEquals("不能为空", prompt.getText().toString());
        // a code the server doesn't know
        input.setText("11112222");
        PerkScreens.click(redeem, "领取");
        // The redeem request completes asynchronously; settle lets it finish before the toast and
        // the still-open screen are checked.
        PerkScreens.settle();
        assertEquals("兑换码无效", PerkScreens.toast());
        assertFalse(redeem.isFinishing());

        // scanning: the scanner (no camera here) ends with nothing, the typed code stays
        PerkScreens.click(redeem, "扫描二维码");
        Activity capture = screens.next();
        // The scan button first starts the CaptureFragment_ screen, which in turn starts the
        // CaptureActivity scanner.
        assertEquals(CaptureFragment_.class, capture.getClass());
        Activity scanner = screens.next();
        assertEquals(CaptureActivity.class, scanner.getClass());
        // With no camera the scanner finishes at once; its result goes back to the capture screen,
        // which also finishes.
        assertTrue(scanner.isFinishing());
        PerkScreens.deliver(capture, scanner);
        assertTrue(capture.isFinishing());
        // The capture screen's empty result is delivered to the redeem screen, which leaves the
        // typed "11112222" unchanged.
        PerkScreens.deliver(redeem, capture);
        assertEquals("11112222", input.getText().toString());

        // a good code: the screen closes and my coupons reload with it
        input.setText("88888888");
        PerkScreens.click(redeem, "领取");
        PerkScreens.settle();
        assertTrue(redeem.isFinishing());
        assertTrue(Backend.waitFor(() -> PerkScreens.texts(list).contains("满50减10元券"), 5000));
        // The list now holds two coupons; header and footer views are subtracted so only coupon
        // rows are counted.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }
}
