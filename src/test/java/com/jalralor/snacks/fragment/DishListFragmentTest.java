/*
 * Robolectric tests of one tag's dish list inside the delivery home. The tab helper picks a city,
 * builds the home, turns its pager to a page and finds that page's DishListFragment_ once its
 * adapter has rows. The row helper finds the on-screen row of a dish by name. The tests check add
 * and minus with the cart badge, discount, sold-out and coming-soon rows, the per-dish limit
 * dialog, opening the detail, and paging ten at a time until a short page. The process is reset
 * before the first test and after each one.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.DishDetailActivity;
import com.jalralor.snacks.activity.DishDetailActivity_;
import com.jalralor.snacks.activity.HomeActivityTest;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.manager.PlaceOrderManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A tag's dish list: paging, add and remove with the per-dish limit, stock states, the detail. */
@RunWith(RobolectricTestRunner.class)
public class DishListFragmentTest {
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

    /** The delivery home of the city, turned to the given tab, and that tab's loaded dish list. */
    private DishListFragment_ tab(long cityId, int index) throws Exception {
        HomeActivityTest.choose(app, cityId);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity_.intent(app).type(2).get()).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The pager adapter arrives asynchronously, so the page can only be set once it exists.
        assertTrue(Backend.waitFor(() -> pager.getAdapter() != null, 10000));
        pager.setCurrentItem(index);
        DishListFragment_[] found = new DishListFragment_[1];
        assertTrue(Backend.waitFor(() -> {
            // "android:switcher:<pager id>:<index>" is the tag the support library's
            // FragmentPagerAdapter gives each page, looked up in the child manager of the fragment
            // in frag_container.
            String tag = "android:switcher:" + R.id.viewPager + ":" + index;
            Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
            found[0] = (DishListFragment_) content.getChildFragmentManager().findFragmentByTag(tag);
            return found[0] != null && found[0].mAdapter.getCount() > 0;
        }, 10000));
        // A short idle lets the rows bind before the tests read them.
        Backend.idle(100);
        return found[0];
    }

    /** The row on screen that shows the dish. */
    private static View row(DishListFragment_ list, String dishName) throws Exception {
        // Only rows currently on screen are searched, so a dish scrolled off the list raises the
        // AssertionError.
        Backend.idle(50);
        ListView rows = list.mDishListView.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.item_dish_name_TextView);
            if (name != null && dishName.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(dishName + " not on screen");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void addRemoveStockStatesAndDetail() throws Exception {
        // City 1, page 1: the expected 烧烤 list below.
        DishListFragment_ bbq = tab(1, 1);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < bbq.mAdapter.getCount(); i++) {
            names.append(bbq.mAdapter.getItem(i).dishName).append(' ');
        }
        // 烧烤 without the removed 烤腰子; one short page, so the list is complete
        assertEquals("羊肉串(10串) 烤鸡翅(4只) 烤韭菜 烧烤双人套餐 ", names.toString());
        // isFull is true because the single page was shorter than a full one.
        assertTrue(bbq.mAdapter.isFull());

        View mutton = row(bbq, "羊肉串(10串)");
        // With no discount the struck-out price and the minus button are hidden.
        assertEquals("¥30", text(mutton, R.id.item_dish_price_TextView));
        assertEquals(View.GONE, shown(mutton, R.id.item_dish_discount_price_TextView));
        assertEquals(View.GONE, shown(mutton, R.id.item_dish_minus_Button));
        mutton.findViewById(R.id.item_dish_add_Button).performClick();
        // Rows are looked up again after each click instead of reusing the view taken before it.
        row(bbq, "羊肉串(10串)").findViewById(R.id.item_dish_add_Button).performClick();
        mutton = row(bbq, "羊肉串(10串)");
        assertEquals("2", text(mutton, R.id.item_dish_count_TextView));
        assertEquals(View.VISIBLE, shown(mutton, R.id.item_dish_minus_Button));
        TextView badge = bbq.getActivity().findViewById(R.id.menu_item_main_TextView);
        // The menu badge follows the cart count: 2 after two adds, 1 after one minus.
        assertEquals("2", badge.getText().toString());
        mutton.findViewById(R.id.item_dish_minus_Button).performClick();
        assertEquals("1", text(row(bbq, "羊肉串(10串)"), R.id.item_dish_count_TextView));
        assertEquals(1, PlaceOrderManager_.getInstance_(app).getDishCount(1001));
        assertEquals("1", badge.getText().toString());

        // a discount: the price struck through beside it, and its countdown
        View wings = row(bbq, "烤鸡翅(4只)");
        assertEquals("¥12", text(wings, R.id.item_dish_price_TextView));
        TextView was = wings.findViewById(R.id.item_dish_discount_price_TextView);
        assertEquals("¥16", was.getText().toString());
        // The old price is drawn with the strike-through flag set in its paint.
        assertTrue((was.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, shown(wings, R.id.countDownTextView));
        // sold out: no add or minus, "卖光了"
        View chives = row(bbq, "烤韭菜");
        // A sold-out dish hides its whole add/minus block and shows the sold-out text, which stays
        // hidden on an ordinary row.
        assertEquals(View.GONE, shown(chives, R.id.item_dish_operating_LinearLayout));
        assertEquals(View.VISIBLE, shown(chives, R.id.soldOutTextView));
        assertEquals(View.GONE, shown(row(bbq, "羊肉串(10串)"), R.id.soldOutTextView));

        // the image opens the detail of that dish
        row(bbq, "羊肉串(10串)").findViewById(R.id.item_dish_ImageView).performClick();
        // The image click starts the detail activity carrying the DishInfo of dish 1001.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DishDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, ((DishInfo) detail.getSerializableExtra(DishDetailActivity.EXTRA_DISH)).dishId);
    }

    @Test
    public void perDishLimitAndComingSoon() throws Exception {
        // City 1, page 2 holds the crayfish dishes.
        DishListFragment_ crayfish = tab(1, 2);
        // 每人限购2份: the third is refused with the dish's limit tip
        for (int i = 0; i < 3; i++) {
            row(crayfish, "麻辣小龙虾(1斤)").findViewById(R.id.item_dish_add_Button).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("麻辣小龙虾(1斤)每人限购2份哦",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The cart and the row both stay at 2 after the refused add.
        assertEquals(2, PlaceOrderManager_.getInstance_(app).getDishCount(1004));
        assertEquals("2", text(row(crayfish, "麻辣小龙虾(1斤)"), R.id.item_dish_count_TextView));
        // The confirm button dismisses the dialog.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // coming soon: no add or minus, "即将上架"
        View soon = row(crayfish, "十三香小龙虾(1斤)");
        // A coming-soon dish hides the add/minus block and shows the coming-soon text, but not the
        // sold-out text.
        assertEquals(View.GONE, shown(soon, R.id.item_dish_operating_LinearLayout));
        assertEquals(View.VISIBLE, shown(soon, R.id.comingSoonTextView));
        assertEquals(View.GONE, shown(soon, R.id.soldOutTextView));
    }

    @Test
    public void pagingAsksForTheNextTenUntilAShortPage() throws Exception {
        // 杭州's 夜宵: twelve dishes, ten a page
        DishListFragment_ night = tab(3, 0);
        // The first page holds ten of twelve dishes, so the list is not full and has no footer.
        assertEquals(10, night.mAdapter.getCount());
        assertFalse(night.mAdapter.isFull());
        ListView rows = night.mDishListView.getRefreshableView();
        assertEquals(0, rows.getFooterViewsCount());
        scrollToEnd(rows);
        // Scrolling to the end loads the next page of two, up to 12, and once the list is full a
        // footer row appears.
        assertTrue(Backend.waitFor(() -> night.mAdapter.getCount() == 12, 10000));
        assertEquals("鲜肉小馄饨", night.mAdapter.getItem(0).dishName);
        assertEquals("西湖藕粉", night.mAdapter.getItem(11).dishName);
        assertTrue(night.mAdapter.isFull());
        assertEquals(1, rows.getFooterViewsCount());
        // the short page was the last: the end asks for nothing more
        scrollToEnd(rows);
        Backend.idle(500);
        // A second scroll after the short page loads nothing, and the count stays at 12.
        assertEquals(12, night.mAdapter.getCount());
    }

    /** Scrolls the list to its last row and lets the scroll come to rest. */
    private static void scrollToEnd(ListView rows) throws Exception {
        // Selecting the last row, then flinging at 2000 with idles in between, lets the
        // end-of-list check run after the scroll stops.
        rows.setSelection(rows.getCount() - 1);
        Backend.idle(200);
        rows.fling(2000);
        Backend.idle(300);
    }
}
