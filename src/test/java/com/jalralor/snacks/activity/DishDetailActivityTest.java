/*
 * Checks the dish detail screen, built from a DishInfo fetched through DishManager for a tag after
 * choosing city 1. Each test opens several screens with different dishes. It then reads their
 * views, the WebView's last URL, the cart counts kept by PlaceOrderManager, and the latest dialog.
 * FreshProcess.reset runs after each test, so the cart and the managers start empty.
 */
package com.jalralor.snacks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A dish's detail page as the dish list opens it (extras extra_dish and passtime). */
@RunWith(RobolectricTestRunner.class)
public class DishDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void fresh() throws Exception {
        FreshProcess.reset();
    }

    /** The dish as the stand-in lists it in 北京's tag. */
    private DishInfo dish(long tagId, long dishId) throws Exception {
        // Sets city 1 before asking for the tag's dishes. A dish id missing from the list fails
        // the test and names that id.
        HomeActivityTest.choose(app, 1);
        for (DishInfo dish : DishManager_.getInstance_(app).getDishListByTagId(tagId, 0)) {
            if (dish.dishId == dishId) {
                return dish;
            }
        }
        throw new AssertionError("no dish " + dishId);
    }

    private DishDetailActivity_ open(DishInfo dish, long passtime) {
        // The intent carries the dish object and passtime as extras. setup runs create through
        // resume, so the views are filled before any assert.
        return Robolectric.buildActivity(DishDetailActivity_.class,
                DishDetailActivity_.intent(app).dishInfo(dish).passtime(passtime).get()).setup().get();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at that point.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void comboPricesPackageDescriptionAndStepper() throws Exception {
        DishDetailActivity_ detail = open(dish(4, 1009), 0);
        View screen = detail.getWindow().getDecorView();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("烧烤双人套餐", text(screen, R.id.dishTitle));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dishSale).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.dishHot).getVisibility());
        // Prices show ¥ with one decimal: 68.0 discounted against 88.0 originally. The difference
        // of 20 matches the saving message below.
        assertEquals("¥68.0", text(screen, R.id.dishDiscountPrice));
        TextView price = detail.findViewById(R.id.dishPrice);
        assertEquals("原价 ¥88.0", price.getText().toString());
        // The original price is struck through, checked through the STRIKE_THRU flag on its paint.
        assertTrue((price.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("套餐立省20元", text(screen, R.id.dishDiscountMessage));
        ViewGroup items = detail.findViewById(R.id.autoNextLineLinearlayout);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.childDishRelativelayout).getVisibility());
        // The combo's item row holds three child views; the third shows an item's name with its
        // count.
        assertEquals(3, items.getChildCount());
        assertEquals("扬州炒饭 x2", ((TextView) items.getChildAt(2)).getText().toString());
        // the H5 description, asked with the app's user-agent suffix
        WebView web = detail.findViewById(R.id.webView);
        // The description URL is the backend's base URL plus /h5/dish/ and the dish id, 1009 here.
        assertEquals(Backend.server().url() + "/h5/dish/1009", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains(" yexiao/"));

        // the stepper writes the cart and turns the cart icon
        ImageView cart = detail.findViewById(R.id.cacel_order_imageView);
        // The add button puts in the first unit and plus adds the second, so the count goes 0, 1,
        // 2. Two minus taps bring it back to 0, which restores the empty cart icon and shows the
        // add button again.
        detail.findViewById(R.id.adddish_button).performClick();
        detail.findViewById(R.id.btn_plus).performClick();
        assertEquals("2", text(screen, R.id.text));
        assertEquals(2, PlaceOrderManager_.getInstance_(app).getDishCount(1009));
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(R.drawable.order_yes, shadowOf(cart.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.btn_minus).performClick();
        detail.findViewById(R.id.btn_minus).performClick();
        assertEquals(0, PlaceOrderManager_.getInstance_(app).getDishCount(1009));
        assertEquals(R.drawable.order_no, shadowOf(cart.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.adddish_button).getVisibility());

        detail.findViewById(R.id.cancelImageView).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void stepperLimitStockAndCountdown() throws Exception {
        // 每人限购2份: the third is refused with the limit tip
        DishDetailActivity_ limited = open(dish(3, 1004), 0);
        limited.findViewById(R.id.adddish_button).performClick();
        limited.findViewById(R.id.btn_plus).performClick();
        limited.findViewById(R.id.btn_plus).performClick();
        // After add and two pluses, a third unit was asked for. The count stays 2 on screen and in
        // the cart, and the dialog names the dish and its limit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("麻辣小龙虾(1斤)每人限购2份哦", text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        assertEquals("2", text(limited.getWindow().getDecorView(), R.id.text));
        assertEquals(2, PlaceOrderManager_.getInstance_(app).getDishCount(1004));

        // sold out and coming soon: the stepper can't add
        DishDetailActivity_ soldOut = open(dish(2, 1003), 0);
        // For a sold-out dish, both the add button and plus are disabled, and the button's text
        // shows the state instead.
        assertFalse(soldOut.findViewById(R.id.adddish_button).isEnabled());
        assertFalse(soldOut.findViewById(R.id.btn_plus).isEnabled());
        assertEquals("卖光了", text(soldOut.getWindow().getDecorView(), R.id.adddish_button));
        DishDetailActivity_ soon = open(dish(3, 1005), 0);
        assertFalse(soon.findViewById(R.id.adddish_button).isEnabled());
        assertEquals("即将上架", text(soon.getWindow().getDecorView(), R.id.adddish_button));

        // the discount countdown runs from what is left after the time already passed
        DishInfo wings = dish(2, 1002);
        // The test treats discountCountdown as seconds and passtime as milliseconds. Passtime 0
        // shows the countdown. countdown*1000 + 1000 is one second past the end and hides it; a
        // countdown of 3600 would give 3601000.
        assertTrue(wings.discountCountdown > 0);
        DishDetailActivity_ running = open(wings, 0);
        assertEquals(View.VISIBLE, running.findViewById(R.id.countDownTextView).getVisibility());
        DishDetailActivity_ over = open(wings, wings.discountCountdown * 1000 + 1000);
        assertEquals(View.GONE, over.findViewById(R.id.countDownTextView).getVisibility());
    }
}
