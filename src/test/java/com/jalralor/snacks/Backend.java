package com.jalralor.snacks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.server.SnacksServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The backend stand-in for tests and the start driver: started once on a free loopback port, with
 * the app's setting ({@code snacks.server}) pointed at it before the application is created
 * (call {@link #start()} from a {@code @BeforeClass}). Also the few steps tests share: running the
 * main looper while background work finishes, following started activities, logging in.
 */
public final class Backend {
    public static final String MOBILE = "13800138000";
    private static SnacksServer sServer;

    private Backend() {
    }

    public static synchronized SnacksServer start() throws IOException {
        // Idempotent, so every test class in the JVM shares one server.
        if (sServer == null) {
            // Port 0 lets the system pick a free port; url() reports the one taken.
            sServer = SnacksServer.start(0);
            sServer.setLogging(false);
            // Must be set before the Application reads it, hence the call from @BeforeClass.
            System.setProperty("snacks.server", sServer.url());
        }
        return sServer;
    }

    public static SnacksServer server() {
        return sServer;
    }

    /** Runs the main looper in 100 ms steps (real time passing too) until the condition holds. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock 100 ms and runs what is due. The timeout counts real
            // time, so the looper may run ahead of it.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            // Gives background threads real time to progress between steps.
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for about the given real time, letting background work finish. */
    public static void idle(long millis) throws Exception {
        // The condition never holds, so this always runs for the full time.
        waitFor(() -> false, millis);
    }

    /** The next activity the app started, created and resumed as the host would; null if none. */
    public static Activity nextActivity() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent with no component can't be built into an activity.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Logs the seed user in through the app's own calls (SMS code sent, read, logged in). */
    public static void login(String mobile) throws Exception {
        // The server keeps the code it sent, so login reads it back; start() must have run first.
        new Request().path("/user/get_sms_code").param("mobile", mobile).post();
        UserManager_.getInstance_(RuntimeEnvironment.getApplication())
                .loginWithPhoneValidateCode(mobile, sServer.lastSmsCode(mobile));
    }
}
