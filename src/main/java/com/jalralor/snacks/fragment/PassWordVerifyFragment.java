/*
 * Runs the wallet password step of a payment as a top-anchored dialog. Clicking the pay button
 * sends the typed password to PassWordHelper on a background thread. The helper's callbacks then
 * drive the UI: start shows progress, success posts CheckWalletPassedEvent and closes the
 * activity, and failure resets the input and looks up the lock state. The lock result decides
 * between a retry message and handing off to the unlock screen.
 */
package com.jalralor.snacks.fragment;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.WalletLock;
import com.jalralor.snacks.event.CheckWalletPassedEvent;
import com.jalralor.snacks.helper.PassWordHelper;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.PassWordView;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_pwd_verify)
public class PassWordVerifyFragment extends CardFragment {
    @ViewById(R.id.passwordView)
    PassWordView passwordView;

    @ViewById(R.id.wallet_pay_button)
    Button payButton;
    @ViewById(R.id.payingProgressBar)
    ProgressBar payingProgressBar;
    /**
     * Container around the pay button; input completeness toggles this layout's enabled state, not
     * the button's.
     */
    @ViewById(R.id.pay_btn_relative)
    RelativeLayout relativeLayout;
    PassWordHelper mPassWordHelper;

    @AfterViews
    void init() {
        // Callbacks the helper calls while verifying; onFail restores the idle label and hides
        // progress before the lock lookup.
        mPassWordHelper = new PassWordHelper(new PassWordHelper.IPassVerifyStatus() {
            @Override
            public void onStart() {
                payButton.setText("支付中");
                payingProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                // The event is posted before the activity finishes, so subscribers are told of the
                // passed check as this screen closes.
                EventBusUtils.post(new CheckWalletPassedEvent());
                getActivity().finish();
            }

            @Override
            public void onFail() {
                payButton.setText("完成支付，快点送餐吧");
                payingProgressBar.setVisibility(View.GONE);
                passwordView.clearText();
                checkLockStatus();
            }
        }, getActivity());

        // Requests the soft keyboard 500 ms after the views are bound rather than at once.
        passwordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordView.showsoftInput();
            }
        }, 500);
        // 输入未完成，支付按钮不可点
        relativeLayout.setEnabled(false);
        // Keeps the pay area enabled only while the full password is entered; partial input
        // disables it again.
        passwordView.setmLisner(new PassWordView.PassWordChange() {

            @Override
            public void onComplete() {
                relativeLayout.setEnabled(true);
                payButton.setText("完成支付，快点送餐吧");
            }

            @Override
            public void onInputing() {
                relativeLayout.setEnabled(false);
                payButton.setText("完成支付，快点送餐吧");
            }
        });
    }

    /**
     * Runs on a background thread on click, so the progress bar change is posted to the UI thread,
     * while the verify call stays off the main thread.
     */
    @Click(R.id.wallet_pay_button)
    @Background
    void verifyPassWord() {
        // Clicks are ignored unless the password view reports its input as checked.
        if (passwordView.checked()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    payingProgressBar.setVisibility(View.VISIBLE);
                }
            });
            mPassWordHelper.verifyPassWord(passwordView.getPassWord());
        }
    }

    /**
     * Lock lookup runs in the background; on IOException the error is logged and passed to
     * ExceptionUtils, and afterCheck is not reached.
     */
    @Background
    void checkLockStatus() {
        try {
            WalletLock lock = mPassWordHelper.checkPassWordLock();
            afterCheck(lock);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }

    }

    /**
     * Four cases: locked with tries left, or unlocked with tries left, clears input and shows the
     * remaining count (times 2 shows 2); locked with no tries left closes this screen and opens
     * the unlock fragment; unlocked with none left does nothing.
     */
    @UiThread
    void afterCheck(WalletLock lock) {
        if (lock.isLock > 0) {
            if (lock.times > 0) {
                passwordView.clearText();
                ToastUtils.showFailureToast(String.format("支付密码错误，请重新输入\r\n输错%d次后将被锁定", lock.times));
            } else {
                getActivity().finish();
                WalletUnlockFragment_.builder().build().show();
            }
        } else {
            if (lock.times > 0) {
                passwordView.clearText();
                ToastUtils.showFailureToast(String.format("支付密码错误，请重新输入\r\n输错%d次后将被锁定", lock.times));
            }
        }
    }

    void checkPass() {

    }

    /**
     * Sizes the dialog window full width and content height, pinned to the top and pushed down by
     * actionbar_height so it sits under the action bar.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.view.WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        p.height = LayoutParams.WRAP_CONTENT;
        final int actionbarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        p.horizontalMargin = 0;
        p.y = actionbarHeight;
        p.gravity = Gravity.TOP;
        getDialog().getWindow().setWindowAnimations(com.jalralor.snacks.R.style.PopupAnimation2);
        // The same animation style is set on the host activity's window as well as the dialog's.
        getActivity().getWindow().setWindowAnimations(com.jalralor.snacks.R.style.PopupAnimation2);
        getDialog().getWindow().setAttributes(p);
        // Clearing the window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(null);
    }
}
