package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.app.BaseFragment;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.CityManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Steps the coupon, points, wallet and gift tests share: following the screens the app starts
 * (destroyed again by {@link #close()}, so their fragments leave the event bus), tapping a view
 * by its text, reading what a screen and the latest toast show.
 */
final class PerkScreens {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Shows the fragment as a screen the way the app does, with showAsActivity() over the
     * activity in front (at first a plain one of this test's, so that no activity an earlier test
     * left in the app's activity stack starts it), and follows it.
     */
    Activity show(BaseFragment fragment) throws Exception {
        // The first screen needs an activity in front to start it. It is kept in opened, so
        // close() destroys it too.
        if (opened.isEmpty()) {
            opened.add(Robolectric.buildActivity(BaseActivity.class).setup());
        }
        fragment.showAsActivity();
        return next();
    }

    /** The next activity the app started, created and resumed as the host would. */
    Activity next() throws Exception {
        // Each call consumes the intent it returns, so repeated calls walk the started screens in
        // order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // The intent must name its component. An implicit intent fails here with a
        // NullPointerException.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, as the host would.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
        opened.add(c);
        return c.get();
    }

    /** Hands the result a finished screen set to the screen that started it for one. */
    static void deliver(Activity requester, Activity finished) {
        // Consumes the requester's oldest pending start-for-result. The result goes back under
        // that same intent.
        Intent started = shadowOf(requester).getNextStartedActivityForResult().intent;
        shadowOf(requester).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    void close() {
        // Newest first, so each screen is destroyed before the one that started it, and the host
        // last.
        Collections.reverse(opened);
        for (ActivityController<? extends Activity> c : opened) {
            try {
                // A controller whose activity has already gone throws; the rest are still
                // destroyed.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and gone
            }
        }
        opened.clear();
    }

    /**
     * With no city of that id nothing is saved and no error is raised. With duplicate ids the last
     * one wins.
     */
    static void chooseCity(long cityId) throws Exception {
        CityManager cities = CityManager_.getInstance_(RuntimeEnvironment.getApplication());
        for (CityInfo city : cities.getCityList()) {
            if (city.cityId == cityId) {
                cities.saveCurrentCityInfo(city);
            }
        }
    }

    /** Taps the view showing this text (or its nearest clickable parent). */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs what the click posted to the main thread before returning.
        ShadowLooper.idleMainLooper();
    }

    static View find(View v, String text) {
        // Only shown views whose whole text is equal match. The first match in depth-first child
        // order wins.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts shown on a screen, one a line. */
    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Hidden views add nothing. Each shown text ends with '\n', so two views read "a\nb\n".
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The list's rows laid out, so their views exist. */
    static ListView laidOut(ListView list) {
        // A ListView makes row views only once measured and laid out. Rows past 5000 pixels still
        // have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** Waits until the app's background work (AndroidAnnotations' @Background) is done and its results are on screen. */
    static void settle() throws Exception {
        // Both checks are needed: a queued task is not yet active, and a running one is no longer
        // queued.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        assertTrue(Backend.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 5000));
        // Background results are posted to the main thread and appear only after it idles.
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest toast: the app's own toast view, or a plain one. */
    static String toast() {
        // Idles first, so a toast posted but not yet shown is counted.
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        TextView text = t.getView() == null ? null
                : (TextView) t.getView().findViewById(com.jalralor.skel.R.id.ToastTextView);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
