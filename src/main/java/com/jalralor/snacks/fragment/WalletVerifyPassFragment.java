/*
 * Checks the current wallet payment password before it is changed. When the PIN view reports
 * completion, "下一步" sends the entry to UserManager.verifyPassWord in the background behind a
 * loading dialog. On success, the UI thread stores the PIN as the temporary password and opens
 * WalletSetPassFragment without a code. That sends step 2 down the path that reads getTempPass as
 * the old password. The textView link instead opens phone validation with ValidateInfo(4), and a
 * LoggedEvent closes this screen.
 */
package com.jalralor.snacks.fragment;

import android.view.MenuItem;
import android.widget.TextView;

import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.PassWordView;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_setpass)
public class WalletVerifyPassFragment extends PinBaseFragment {

    @ViewById(R.id.passwordView)
    PassWordView mPassWordView;
    @Bean
    UserManager mUserManager;
    /**
     * The layout is shared with the set-password screens, and only this screen makes the link
     * visible, in init.
     */
    @ViewById(R.id.getpassword_textView)
    TextView textView;

    @AfterViews
    void init() {
        setTitle("输入原始支付密码");

        addMenuItem("下一步", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The PIN is read here on the UI thread and passed as an argument, because
                // verifyPassWord runs on a background thread.
                if (mPassWordView.checked())
                    verifyPassWord(mPassWordView.getPassWord());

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

        ViewUtils.visible(textView);
    }

    @Background
    void verifyPassWord(String passWord) {
        try {
            showLoadingDialog();
            mUserManager.verifyPassWord(passWord);
            nextStep();
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @UiThread
    void nextStep() {
        // Saved before the set screen opens, so step 2 finds it through getTempPass when its code
        // is empty.
        mUserManager.setTempPass(mPassWordView.getPassWord());
        WalletSetPassFragment_.builder().build().showAsActivity();
    }

    @Click(R.id.getpassword_textView)
    void getPassWord() {
        ValidatePhoneFragment_.builder().info(new ValidateInfo(4)).build().showAsActivity();
    }

    public void onEventMainThread(LoggedEvent event) {
        finish();

    }

}
