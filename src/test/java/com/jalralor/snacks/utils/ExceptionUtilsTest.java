/*
 * Checks how ExceptionUtils turns request failures into what the user sees, under Robolectric and
 * against the local Backend started once for the class. One test corrupts the stored session so
 * the profile screen's reload is refused. It then expects a logout, a login activity started in a
 * new task, and the profile header showing the login row again. The other test passes a
 * DataException and an IOException straight to handleException and expects only the matching
 * string resources as toasts. Screens are closed around every test so activities and started
 * intents from one test do not reach the next.
 */
package com.jalralor.snacks.utils;

import static com.jalralor.snacks.fragment.AccountScreens.row;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jalralor.libs.network.exception.DataException;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.fragment.AccountScreens;
import com.jalralor.snacks.fragment.UserProfileFragment_;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** How network failures reach the user: 401 logs out and opens the login, others a toast. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionUtilsTest {
    /**
     * Built per test instance from Robolectric's application, so users reads and writes the same
     * stored user that Backend.login sets up.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserManager users = UserManager_.getInstance_(app);

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    @After
    public void closeScreens() throws Exception {
        AccountScreens.closeScreens();
    }

    @Test
    public void expiredSessionLogsOutAndOpensTheLogin() throws Exception {
        Backend.login("13700100041");
        UserInfo user = users.getUserInfo();
        // The backend resolves a user only from a session it issued, so any request with this
        // value is refused as not logged in (401).
        user.sessionId = "expired";
        users.saveUserInfo(user);
        // the hub reloads the profile with the dead session: the server answers 401
        UserProfileFragment_.builder().build().showAsActivity();
        // The hub activity is kept so its header can be checked after the logout has run.
        FragmentActivity hub = (FragmentActivity) Backend.nextActivity();
        // The 401 is handled after the reload's reply arrives, so the test polls up to 5000 ms
        // with peek, which leaves the intent queued for the read below.
        assertTrue(Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        assertFalse(users.isLoggedIn());
        // getNextStartedActivity, unlike peekNextStartedActivity, removes the intent from
        // Robolectric's queue.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Lets 200 ms of pending work run so the hub redraws its header for the logged-out state
        // before the row is looked up.
        Backend.idle(200);
        assertNotNull("header back to log in", row(hub, "登录"));
    }

    @Test
    public void otherFailuresOnlyShowTheirToast() throws Exception {
        Backend.login("13700100042");
        ExceptionUtils.handleException(new DataException(new Exception("bad json")));
        // Runs the tasks posted to the main looper, so the toast is shown before toast() reads it.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.toast_data_error), toast());
        ExceptionUtils.handleException(new IOException("timeout"));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.toast_network_error), toast());
        // Unlike the 401 case, the session survives and no activity is started.
        assertTrue(users.isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
