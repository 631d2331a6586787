package com.jalralor.snacks.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.app.BaseFragment;
import com.jalralor.snacks.Backend;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: opening a screen as the app does, finding rows, reading toasts. */
public final class AccountScreens {
    private AccountScreens() {
    }

    /**
     * Run before and after each test: the screens open are finished, so the app starts new screens
     * from the next test's and not from a screen of an earlier test, and cut off from the event
     * bus (a new default bus), so they no longer react to what later tests post.
     */
    public static void closeScreens() throws Exception {
        BaseActivity.ActivityStackControlUtil.finishAllActivityWithout(null);
        // Clearing the static default instance makes EventBus.getDefault() build a new bus, and
        // the old subscribers stay on the old one. This depends on the library's field name: a
        // rename throws NoSuchFieldException.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Shows the fragment as the app does and returns its started host activity. */
    public static FragmentActivity show(BaseFragment fragment) throws Exception {
        fragment.showAsActivity();
        return (FragmentActivity) Backend.nextActivity();
    }

    public static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The shown text view with this text, or null. */
    public static TextView text(View root, String text) {
        // Only shown views match, so text under hidden or gone parents is ignored. The search is
        // depth-first and returns the first match in child order.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The alert dialog showing now (AlertDialogFragment's), after the main looper ran. */
    public static AlertDialog dialog() {
        // Runs the main looper first, so a dialog posted just before is already showing.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed last dialog counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What a tap on this text hits: its nearest clickable view (a row), else the text view. */
    public static View row(Activity activity, String title) {
        View view = text(activity.getWindow().getDecorView(), title);
        // Climbs until the parent is no longer a View, which is the window root. A null view gives
        // null.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                return v;
            }
        }
        return view;
    }

    /** Whether the options menu shows an item with this title. */
    public static boolean hasMenu(Activity activity, String title) {
        // The menu is rebuilt and the looper run, so items shown or hidden since the last build
        // are seen as they are now.
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle())) && menu.getItem(i).isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the options menu item with this title. */
    public static void menu(Activity activity, String title) {
        if (!hasMenu(activity, title)) {
            throw new AssertionError("no menu item " + title);
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle())) && item.isVisible()) {
                try {
                    // Calls the item's own invoke method, as a tap would. An item class without
                    // that method fails the test.
                    item.getClass().getMethod("invoke").invoke(item);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The message of the last check-edit prompt shown (the field's failed check), or null. */
    public static String prompt() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup that was dismissed counts as no prompt.
        return popup == null || !popup.isShowing() ? null : ((TextView) popup.getContentView()
                .findViewById(com.jalralor.libs.view.checkedit.R.id.text)).getText().toString();
    }

    /** The text of the last toast the app showed (ToastUtils' shared view), or null. */
    public static String toast() {
        // This works only for toasts built on the ToastTextView layout.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.jalralor.skel.R.id.ToastTextView)).getText().toString();
    }
}
