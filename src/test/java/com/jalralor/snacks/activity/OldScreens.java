package com.jalralor.snacks.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.manager.DishManager_;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager_;
import com.jalralor.snacks.network.Server;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test steps the old screens' tests share: reading and tapping views by their text, orders. */
public final class OldScreens {
    private OldScreens() {
    }

    public static View root(Activity a) {
        // The decor view also covers the action bar, where buttons such as 保存, 发送 and 分享 sit.
        return a.getWindow().getDecorView();
    }

    /** The activity's own views, without the action bar. */
    public static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** All shown texts under the view, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Only the view's own visibility is checked. A hidden view cuts off its whole subtree, and
        // empty texts add no line.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The first shown TextView whose text contains the given text, or null. */
    public static TextView find(View v, String text) {
        return find(v, text, false);
    }

    private static TextView find(View v, String text, boolean exact) {
        // Depth-first in child order. The first match wins, hidden subtrees are skipped, and null
        // means no shown match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && (exact ? ((TextView) v).getText().toString().equals(text)
                : ((TextView) v).getText().toString().contains(text))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the view showing exactly the text, else containing it (or its nearest clickable parent). */
    public static void click(View root, String text) {
        // An exact match comes first, so "兑换" does not hit a longer text that merely contains it.
        View v = find(root, text, true);
        if (v == null) {
            v = find(root, text, false);
        }
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in:\n" + texts(root));
        }
        // Labels are often not clickable themselves. The click goes to the nearest clickable
        // parent, or else to the topmost view reached.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The text of the last toast shown (the app's toasts carry their own view). */
    public static String toast() {
        // Empty when no toast was shown. The app's toasts set their own view, so the text is read
        // from it.
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView());
    }

    /**
     * Logs a fresh user in and places an unpaid order of one 羊肉串 through the old stack, in city 1
     * (the server's clock must be within its hours); returns the order number.
     */
    public static String unpaidOrder(String mobile) throws Exception {
        Backend.login(mobile);
        PlaceOrderManager cart = PlaceOrderManager_.getInstance_(RuntimeEnvironment.getApplication());
        // Cleared before and after, so dishes from another test neither enter this order nor
        // outlive it.
        cart.clear();
        // Dish 1001 must be loaded (tag 2, page 0) before the cart can add it.
        DishManager_.getInstance_(RuntimeEnvironment.getApplication()).getDishListByTagId(2, 0);
        cart.addDish(1001, 1);
        String no = Server.createOrder(cart.getDishList(), 1, 101, "朝阳区三里屯路19号", "李四", mobile, "",
                null, "").orderNo;
        cart.clear();
        return no;
    }
}
