/*
 * Second step of setting the password: the user re-enters the PIN, and "保存" compares it with
 * orinalPass from step 1. On a match, setPassWord runs in the background behind a loading dialog
 * and calls one of two UserManager.setPassWord overloads, chosen by code. Success, handled on the
 * UI thread, marks the cached user as having a wallet password, posts LoggedEvent so earlier
 * screens close, and finishes.
 */
package com.jalralor.snacks.fragment;

import android.text.TextUtils;
import android.view.MenuItem;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.PassWordView;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_setpass)
public class WalletSetPassStep2Fragment extends PinBaseFragment {

    /**
     * The PIN from step 1, compared with TextUtils.equals, so the comparison does not throw if
     * either side is null.
     */
    @FragmentArg
    String orinalPass;
    /**
     * Empty or null takes the old-password path, using what WalletVerifyPassFragment saved with
     * setTempPass; otherwise the phone number plus this code is sent.
     */
    @FragmentArg
    String code;
    @ViewById(R.id.passwordView)
    PassWordView mPassWordView;

    @Bean
    UserManager mUserManager;
    @Bean
    OrderManager orderManager;

    @AfterViews
    void init() {


        setTitle("重复输入支付密码");

        addMenuItem("保存", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (mPassWordView.checked())
                    if (TextUtils.equals(mPassWordView.getPassWord(), orinalPass)) {
                        setPassWord();
                    } else {
                        ToastUtils.showFailureToast("两次输入密码不一致");
                        // On a mismatch the entry is cleared and the user stays here to type
                        // again; orinalPass is kept.
                        mPassWordView.clearText();
                    }

                return false;
            }
        });

        setMenuVisibility(false);

        mPassWordView.setmLisner(new PassWordView.PassWordChange() {
            @Override
            public void onComplete() {
                setMenuVisibility(true);
            }

            @Override
            public void onInputing() {
                setMenuVisibility(false);
            }
        });

    }

    @Background
    void setPassWord() {
        try {
            // The dialog is shown before the request and dismissed in finally, so it closes after
            // success and after an IOException alike.
            showLoadingDialog();
            // Example: coming from WalletVerifyPassFragment, no code is passed, so the call is
            // setPassWord(getTempPass(), new PIN); coming from phone validation with a code, it is
            // setPassWord(getPhoneNum(), code, new PIN).
            if (TextUtils.isEmpty(code)) {

                mUserManager.setPassWord(mUserManager.getTempPass(), mPassWordView.getPassWord());
            } else
                mUserManager.setPassWord(mUserManager.getPhoneNum(), code, mPassWordView.getPassWord());

            // Reached only if setPassWord returned without throwing.
            setPassWordSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }


    }

    @UiThread
    void setPassWordSuccess() {
        ToastUtils.showSuccessToast("支付密码设置成功");
        // Updates the cached user info in place without reloading it from the server.
        mUserManager.getUserInfo().isHaveWalletPassword = 1;
        // WalletSetPassFragment and WalletVerifyPassFragment finish on this event, and
        // WalletRechargeFragment refreshes its phone row.
        EventBusUtils.post(new LoggedEvent());
        finish();

    }

}
