/*
 * Runs the app from its launcher screen for a fixed time and logs what it shows; nothing is
 * asserted. The loop alternates pumping the main looper with short real sleeps so background
 * threads can progress. On each pass it builds any activity the app has started, describes the
 * current screen, and prints the description only when it has changed.
 */
package com.jalralor.snacks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.snacks.activity.WelcomeActivity_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The program's start, not a test: starts the backend stand-in, creates the manifest's
 * application and launcher activity in Robolectric, runs the main looper through the splash and
 * prints each screen it reaches (activity, fragments, visible texts); the last one is saved as
 * target/start.png. Run with {@code mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}
 * (-Dstart.seconds=N for a longer run; -Drobolectric.graphicsMode=NATIVE draws the PNG where
 * Robolectric has its native graphics, e.g. on x86_64 Linux).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void run() throws Exception {
        // setup drives create, start and resume, as the system would for a launched screen.
        Activity current = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        String last = "";
        // start.seconds defaults to 15, so the run lasts about 15 s of real time;
        // -Dstart.seconds=60 makes it about 60 s.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The 20 ms of real sleep lets network and database threads make progress between
            // looper steps.
            Thread.sleep(20);
            // Reading the next started intent removes it from the queue, so each started screen is
            // built only once. Only one is taken per pass; any later one waits for the next pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // The previous activity is not destroyed. It stays alive and is simply no longer
                // described.
                current = Robolectric.buildActivity(cls, next).setup().get();
            }
            String screen = describe(current);
            // Comparing with the previous description limits output to one block per change,
            // instead of one block roughly every 120 ms.
            if (!screen.equals(last)) {
                System.out.println(screen);
                last = screen;
            }
        }
        save(current, new File("target/start.png"));
    }

    private static String describe(Activity activity) {
        // Names the activity and its support fragments by simple class name. It then adds the
        // visible texts of the window, and of the latest dialog while it still shows.
        StringBuilder sb = new StringBuilder("== screen: ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                sb.append(" / ").append(f.getClass().getSimpleName());
            }
        }
        // A screen that has called finish stays current until another one is started, so it is
        // tagged rather than dropped.
        sb.append(activity.isFinishing() ? " (finishing)" : "").append('\n');
        sb.append("   title: ").append(activity.getTitle()).append('\n');
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("   dialog:\n");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        // Only shown, non-empty TextViews are listed, so a change in visibility alone changes the
        // printed screen.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            sb.append("   | ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The walk is depth-first in child order, so texts print in the order of the view
                // tree.
                texts(group.getChildAt(i), sb);
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can measure 0 by 0, and createBitmap rejects a zero size,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. PNG is lossless, so the
        // quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }
}
