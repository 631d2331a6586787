package com.jalralor.snacks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralor.skel.app.BaseActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screens a test opens (a rule): earlier tests' screens are finished first, so the app starts
 * its screens from this test's, and this test's are destroyed after it, so their fragments leave
 * the event bus. Also reads what the latest toast says and finds a view by its text.
 */
public final class Hosts extends ExternalResource {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Override
    protected void before() {
        // null leaves no exception, so every screen on the app's stack is finished.
        BaseActivity.ActivityStackControlUtil.finishAllActivityWithout(null);
        // Empties the started queue, so next() returns only screens this test started; the empty
        // body is intended.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this test
        }
    }

    @Override
    protected void after() {
        // Destroyed newest first, the reverse of opening.
        Collections.reverse(opened);
        for (ActivityController<? extends Activity> c : opened) {
            try {
                // A screen that already finished itself may throw; that is ignored.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        opened.clear();
    }

    /** Creates and resumes the screen the intent names, as the host would. */
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() creates, starts and resumes the screen and makes it visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so after() destroys it.
        opened.add(c);
        return c.get();
    }

    /** The next screen the app started, created and resumed. */
    public Activity next() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            // Unlike Backend.nextActivity, a missing screen fails the test.
            throw new AssertionError("no screen started");
        }
        return open(next);
    }

    /** The text of the latest toast, plain or with the app's own view; null if none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Toasts with the app's own view have no plain text, so it is read from ToastTextView,
        // which must be in that view.
        if (text == null && toast.getView() != null) {
            TextView view = toast.getView().findViewById(com.jalralor.skel.R.id.ToastTextView);
            text = view.getText().toString();
        }
        return text;
    }

    /** The first view under root showing exactly this text, or null. */
    public static View find(View root, String text) {
        // Depth-first in child order, matching only the full text exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
