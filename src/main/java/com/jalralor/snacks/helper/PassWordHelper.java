package com.jalralor.snacks.helper;

import android.app.Activity;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.constant.C;
import com.jalralor.snacks.entity.WalletLock;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.manager.UserManager_;

import java.io.IOException;

/**
 * Wallet password checks for the pay screens: the lock state of the wallet and the verification
 * of an entered password. Both do network I/O, so they are called from background threads; the
 * status callbacks are delivered on the UI thread.
 */
public class PassWordHelper {

    private Activity mActivity;
    private IPassVerifyStatus mPassVerifyStatus;
    private UserManager mUserManager;

    public PassWordHelper(Activity activity) {
        // Without a status listener, only checkPassWordLock may be used, since verifyPassWord
        // calls the listener.
        this(null, activity);
    }

    public PassWordHelper(IPassVerifyStatus passVerifyStatus, Activity activity) {
        mPassVerifyStatus = passVerifyStatus;
        mActivity = activity;
        mUserManager = UserManager_.getInstance_(activity);
    }

    /**
     * Asks the server whether the wallet is locked and how many wrong entries are left.
     */
    public WalletLock checkPassWordLock() throws IOException {
        // Blocks on the network and throws IOException on failure; the caller decides what to
        // show.
        return new Request().path(C.WALLET_LOCK_STATUS).parseAs(WalletLock.class);
    }

    /**
     * Verifies the password with the server: onStart first, then onComplete when it is accepted or
     * onFail when it is not (the caller then reads the lock state, which tells the user why).
     */
    public void verifyPassWord(String passWord) {
        // onStart is posted before the request, so it runs before onComplete or onFail, which are
        // posted after it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPassVerifyStatus.onStart();
            }
        });
        try {
            // Every IOException, whether a refused password or a network failure, ends in onFail.
            mUserManager.verifyPassWord(passWord);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPassVerifyStatus.onComplete();
                }
            });
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPassVerifyStatus.onFail();
                }
            });
        }
    }

    private void runOnUiThread(Runnable action) {
        // On the UI thread this runs the action at once instead of posting it.
        mActivity.runOnUiThread(action);
    }

    public interface IPassVerifyStatus {
        void onStart();

        void onComplete();

        void onFail();
    }
}
