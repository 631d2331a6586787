/*
 * Checks the nickname screen, which is shown with AccountScreens and saved through its "保存" menu
 * action. A valid name finishes the screen, shows a toast, and is stored both in UserManager and
 * on the server. An empty name or one over 20 characters shows the CheckEditView validator prompt,
 * and the screen stays open with the server value unchanged.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.AccountScreens.find;
import static com.jalralor.snacks.fragment.AccountScreens.menu;
import static com.jalralor.snacks.fragment.AccountScreens.prompt;
import static com.jalralor.snacks.fragment.AccountScreens.show;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.jalralor.libs.network.Request;
import com.jalralor.libs.view.checkedit.CheckEditView;
import com.jalralor.libs.view.checkedit.R;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the nickname: saved here and on the server; 1 to 20 characters. */
@RunWith(RobolectricTestRunner.class)
public class UserUpdateNameFragmentTest {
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
    public void newNicknameIsSavedToTheServer() throws Exception {
        Backend.login("13700100301");
        final FragmentActivity screen = show(UserUpdateNameFragment_.builder().build());
        CheckEditView name = find(screen.getWindow().getDecorView(), CheckEditView.class);
        // The field starts filled with the logged-in user's current nickname.
        assertEquals("夜猫0301", name.getText().toString());
        name.setText("夜宵达人");
        menu(screen, "保存");
        // The screen finishes only once the save is done, so waiting for isFinishing orders the
        // checks that follow.
        assertTrue(Backend.waitFor(screen::isFinishing, 5000));
        assertEquals("用户信息已更新", toast());
        assertEquals("夜宵达人", users.getNickName());
        assertEquals("夜宵达人", new Request().path("/user/load_info").parseAs(UserInfo.class).nickName);
    }

    @Test
    public void emptyOrLongerThanTwentyIsRefused() throws Exception {
        Backend.login("13700100302");
        FragmentActivity screen = show(UserUpdateNameFragment_.builder().build());
        CheckEditView name = find(screen.getWindow().getDecorView(), CheckEditView.class);
        name.setText("");
        menu(screen, "保存");
        // An empty name gives the minimum-length message for 1 character.
        assertEquals(app.getString(R.string.char_length_validator_min_limit_exceeded, 1), prompt());
        name.setText("一二三四五六七八九十一二三四五六七八九十一");
        menu(screen, "保存");
        // The name tried here is 21 characters long, ten plus ten plus one, so it gives the
        // maximum-length message for 20.
        assertEquals(app.getString(R.string.char_length_validator_max_limit_exceeded, 20), prompt());
        Backend.idle(300);
        assertFalse(screen.isFinishing());
        // After idling, the server still holds the original nickname, which shows that neither
        // refusal sent anything.
        assertEquals("夜猫0302", new Request().path("/user/load_info").parseAs(UserInfo.class).nickName);
    }
}
