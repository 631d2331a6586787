/*
 * Checks the account-info screen for a logged-in user, shown through AccountScreens.show. One test
 * picks a picture from the gallery and confirms it is uploaded and saved both locally and on the
 * server. The other taps each row: some rows open a screen directly, and the rows for the bound
 * phone and the wallet password first show a confirmation dialog. Screens are closed before and
 * after every test, and each test logs in with its own number, so server state written by one test
 * does not reach another. confirm connects a dialog check to the content fragment of the activity
 * that its positive button starts.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.AccountScreens.content;
import static com.jalralor.snacks.fragment.AccountScreens.dialog;
import static com.jalralor.snacks.fragment.AccountScreens.find;
import static com.jalralor.snacks.fragment.AccountScreens.row;
import static com.jalralor.snacks.fragment.AccountScreens.show;
import static com.jalralor.snacks.fragment.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.Backend;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.view.ProfileWidget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Account info: the avatar from the gallery, and the rows for nickname, addresses, wallet password, phone. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the singleton manager for the test application, and it reads the user values that
     * the screens store locally.
     */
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

    /**
     * Downloads the backend's logo so that the upload carries real image bytes. It reads in
     * 4096-byte chunks until read returns -1 at the end of the stream.
     */
    private static byte[] picture() throws Exception {
        try (InputStream in = new URL(Backend.server().url() + "/img/logo.png").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndSaved() throws Exception {
        Backend.login("13700100201");
        FragmentActivity info = show(UserInfoFragment_.builder().build());
        find(info.getWindow().getDecorView(), ProfileWidget.class).performClick();
        // Item 1 of the avatar chooser is the gallery entry, as the ACTION_PICK intent asserted
        // below confirms.
        shadowOf(dialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // the gallery answers with its content URI for the chosen picture
        final Uri photo = Uri.parse("content://media/external/images/media/4201");
        final byte[] bytes = picture();
        // The supplier builds a new stream each time the URI is opened, so the screen can read the
        // picture more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        // Delivers the pick result as the gallery would; Robolectric matches it to the pending
        // request through the recorded intent.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        final String uploads = Backend.server().url() + "/upload/";
        // The wait is longer here because the picture is uploaded first and the user info is
        // updated afterwards.
        assertTrue(Backend.waitFor(() -> "用户信息已更新".equals(toast()), 10000));
        assertTrue(users.getAvatarUrl(), users.getAvatarUrl().startsWith(uploads));
        // The user info is read straight from the server, which proves the avatar URL was saved
        // remotely and not only in UserManager.
        UserInfo remote = new Request().path("/user/load_info").parseAs(UserInfo.class);
        assertEquals(users.getAvatarUrl(), remote.avatar);
        URL uploaded = new URL(remote.avatar);
        // A first byte of at least 0 means the uploaded URL actually serves content.
        assertTrue(uploaded.openStream().read() >= 0);
    }

    /**
     * Asserts that a dialog exists with the expected message and presses its positive button. It
     * then idles the main looper so that posted work runs and the next screen starts, and returns
     * that screen's content fragment.
     */
    private Fragment confirm(AlertDialog dialog, String message) throws Exception {
        assertNotNull(message, dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return content(Backend.nextActivity());
    }

    @Test
    public void rowsLeadToTheirScreensAndTheWalletPasswordAsksFirst() throws Exception {
        String mobile = "13700100202";
        Backend.login(mobile);
        FragmentActivity info = show(UserInfoFragment_.builder().build());
        row(info, "昵称").performClick();
        assertTrue(content(Backend.nextActivity()) instanceof UserUpdateNameFragment_);
        row(info, "地址管理").performClick();
        Fragment addresses = content(Backend.nextActivity());
        assertTrue(addresses instanceof AddressListFragment_);
        // The address list is opened for managing addresses, not for picking one.
        assertFalse(addresses.getArguments().getBoolean("isSelectAddress"));

        assertNotNull("bound phone shown", row(info, mobile));
        row(info, "绑定手机号").performClick();
        Fragment validate = confirm(dialog(), "修改绑定手机号?");
        // Type 2 means checking the currently bound phone, as listed in ValidatePhoneFragmentTest.
        assertEquals(2, ((ValidatePhoneFragment_) validate).info.type);

        assertNotNull(row(info, "未设置"));
        row(info, "钱包支付密码").performClick();
        // A user with no wallet password who taps that row is sent to the wallet screen to
        // recharge.
        assertTrue(confirm(dialog(), "您的钱包还没有钱呢，\r\n先去充值，再设置钱包支付密码吧!") instanceof WalletFragment_);

        // with a password set, changing it starts with the old one
        new Request().path("/user/get_sms_code").param("mobile", mobile).post();
        // The password is set with a fresh SMS code read back from the server, and loadUserInfo
        // then refreshes the local info.
        users.setPassWord(mobile, Backend.server().lastSmsCode(mobile), "135790");
        users.loadUserInfo();
        info.finish();
        // The screen is finished and shown again so that it is built from the reloaded user info.
        info = show(UserInfoFragment_.builder().build());
        row(info, "钱包支付密码").performClick();
        assertTrue(confirm(dialog(), "确认修改支付密码？") instanceof WalletVerifyPassFragment_);
    }
}
