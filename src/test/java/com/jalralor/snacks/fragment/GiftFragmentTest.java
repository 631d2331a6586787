/*
 * Opens GiftFragment for a logged-in user and checks the title, the user's exclusive code and its
 * explanation text. It then presses share and reads Robolectric's log to see what was put up for
 * sharing.
 */
package com.jalralor.snacks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.UserManager_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** My exclusive gift code: shown with its explanation, and shared (the share stand-in has no platform). */
@RunWith(RobolectricTestRunner.class)
public class GiftFragmentTest {
    private final PerkScreens screens = new PerkScreens();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void showAndShareCode() throws Exception {
        Backend.login("13700120006");
        // The expected code comes from the logged-in user's info, so the screen is compared with
        // the account itself, not a fixed literal.
        String code = UserManager_.getInstance_(RuntimeEnvironment.getApplication()).getUserInfo().exclusiveCode;
        assertTrue(code, code != null && !code.isEmpty());

        Activity gift = screens.show(GiftFragment_.builder().build());
        assertEquals("专属礼券", gift.getTitle().toString());
        assertEquals(code, ((TextView) gift.findViewById(R.id.code_textView)).getText().toString());
        assertEquals("好友输入你的专属码，即得10元兑换券",
                ((TextView) gift.findViewById(R.id.share_desp_textView)).getText().toString());

        // Clearing the log first means only entries written by this share are searched below.
        ShadowLog.clear();
        PerkScreens.click(gift, "分享给好友");
        // the panel offers no platform here and ends unshared; what was put up for sharing names the code
        assertTrue(Backend.waitFor(() -> "分享失败".equals(PerkScreens.toast()), 3000));
        // The share content is read from entries logged under the UMSocialService tag; they must
        // name the code after "兑换码".
        String shared = ShadowLog.getLogsForTag("UMSocialService").toString();
        assertTrue(shared, shared.contains("兑换码" + code));
    }
}
