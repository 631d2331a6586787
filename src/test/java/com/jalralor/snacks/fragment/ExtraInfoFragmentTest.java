/*
 * Drives the settings screen from ExtraInfoFragment through shared helpers that open screens, find
 * rows by label and read dialogs and toasts. The first test logs in, puts a file into the image
 * cache, clears it, opens the help and rating pages and the update check, then logs out. It counts
 * LoggedOutEvent posts and expects the screen to finish. The second test starts logged out. There,
 * sharing ends in a failure toast, and rating with no market app resolvable gives the no-market
 * toast.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.AccountScreens.content;
import static com.jalralor.snacks.fragment.AccountScreens.dialog;
import static com.jalralor.snacks.fragment.AccountScreens.row;
import static com.jalralor.snacks.fragment.AccountScreens.show;
import static com.jalralor.snacks.fragment.AccountScreens.text;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoggedOutEvent;
import com.jalralor.snacks.manager.GeneralInfoManager_;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.utils.ImageLoaderUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Settings: image cache, share, rate, help, update check, log out. */
@RunWith(RobolectricTestRunner.class)
public class ExtraInfoFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same application the screens run in, so the isLoggedIn check after pressing
     * log out sees the state the settings screen changed.
     */
    private final UserManager users = UserManager_.getInstance_(app);

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        // Closing leftover screens first means show and row work on this test's settings screen,
        // not one left open by an earlier test.
        AccountScreens.closeScreens();
        // Clearing and then fetching the general info makes each test read the app config from the
        // backend afresh, not a copy kept from an earlier test.
        GeneralInfoManager_.getInstance_(app).clearGeneralInfo();
        GeneralInfoManager_.getInstance_(app).getAppConfig();
    }

    @After
    public void tearDown() throws Exception {
        AccountScreens.closeScreens();
    }

    /**
     * EventBus subscriber counting LoggedOutEvent posts through the onEvent method; it is
     * registered just before the log out press, so the count holds only that press's events.
     */
    public static class LogOuts {
        int count;

        public void onEvent(LoggedOutEvent event) {
            count++;
        }
    }

    /**
     * Reads the row's secondary text view, where the settings rows show a value such as the cache
     * size.
     */
    private String shown(View row) {
        return ((TextView) row.findViewById(com.jalralor.widget.R.id.secondary_text)).getText().toString();
    }

    @Test
    public void settingsClearTheCacheOpenTheirPagesAndLogOut() throws Exception {
        Backend.login("13700100601");
        // The file goes into the same "images" cache directory the settings screen measures, so
        // the clear row starts with a non-zero size.
        final File cache = ImageLoaderUtils.getCacheDirectory(app, "images");
        try (FileOutputStream out = new FileOutputStream(new File(cache, "cached-image"))) {
            // 4096 bytes puts the shown size in kilobytes, which the endsWith("KB") check relies
            // on.
            out.write(new byte[4096]);
        }
        FragmentActivity settings = show(ExtraInfoFragment_.builder().build());
        View clear = row(settings, "清除使用缓存");
        assertTrue(shown(clear), shown(clear).endsWith("KB"));
        clear.performClick();
        AlertDialog confirm = dialog();
        assertEquals("要清除所有缓存数据吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The shown size only turns to " 0B", with its leading space, after the main looper runs
        // the posted work.
        ShadowLooper.idleMainLooper();
        assertEquals(" 0B", shown(clear));
        // The file is removed off the main thread, so its absence is polled for up to five seconds
        // instead of being checked at once.
        assertTrue(Backend.waitFor(() -> !new File(cache, "cached-image").exists(), 5000));

        row(settings, "帮助中心").performClick();
        Fragment help = content(Backend.nextActivity());
        assertTrue(help instanceof WebFragment_);
        // The help page is a WebFragment_ whose "url" argument is the backend's address plus
        // "/h5/help".
        assertEquals(Backend.server().url() + "/h5/help", help.getArguments().getString("url"));

        row(settings, "支持评价").performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // The version row is found by a label built from the running app's version name. With no
        // newer version from the backend it ends in the no-update toast, which arrives
        // asynchronously.
        row(settings, "版本" + App.get().getVersionName()).performClick();
        assertTrue(Backend.waitFor(() -> app.getString(R.string.toast_no_update).equals(toast()), 3000));

        LogOuts logOuts = new LogOuts();
        EventBus.getDefault().register(logOuts);
        // Log out is a plain text view found in the window, not a settings row, so it is looked up
        // through the decor view.
        text(settings.getWindow().getDecorView(), "退出登录").performClick();
        assertFalse(users.isLoggedIn());
        // Exactly one LoggedOutEvent must be posted for a single press.
        assertEquals(1, logOuts.count);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shareThroughTheStandInAndRateWithoutAMarket() throws Exception {
        users.logout();
        FragmentActivity settings = show(ExtraInfoFragment_.builder().build());
        // While logged out, text returns null because the screen does not offer log out.
        assertNull("no log out when logged out", text(settings.getWindow().getDecorView(), "退出登录"));

        row(settings, "分享给好友").performClick();
        // The share panel ends without a platform and reports "分享失败" as a toast, polled for up to
        // three seconds.
        assertTrue(Backend.waitFor(() -> "分享失败".equals(toast()), 3000));

        // With activity checking on, Robolectric throws when no activity resolves a started
        // intent. The market intent then fails, and the app falls back to the no-market toast.
        shadowOf(app).checkActivities(true);
        row(settings, "支持评价").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.toast_no_market_app), toast());
    }
}
