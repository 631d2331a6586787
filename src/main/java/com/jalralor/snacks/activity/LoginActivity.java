/*
 * Signs the user in either with a phone number and SMS code or through a third-party account via
 * LoginHelper, which reports back through the ILoginStatus callbacks. Both paths end the same way:
 * close the loading dialog, start loading user info in the background, let LoginHelper navigate
 * using the type and weburl extras, and finish. Code requests and the phone login run on
 * background threads and report I/O errors through ExceptionUtils. Leaving by the back arrow or
 * the back key posts a LoginCancelEvent.
 */
package com.jalralor.snacks.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.libs.network.Request;
import com.jalralor.libs.view.checkedit.CheckEditView;
import com.jalralor.libs.view.checkedit.NotEmptyValidator;
import com.jalralor.libs.view.checkedit.PhoneNumberValidator;
import com.jalralor.libs.view.countdownbutton.CountDownButton;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoginCancelEvent;
import com.jalralor.snacks.helper.LoginHelper;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_login)
public class LoginActivity extends PinBaseActivity implements LoginHelper.ILoginStatus {

    @Bean
    UserManager mUserManager;

    @ViewById
    ImageView btn_login_wechat;

    /**
     * Together with weburl, handed unchanged to LoginHelper.skipPage after a successful login to
     * choose where to go next.
     */
    @Extra
    public int type;

    @Extra
    public String weburl;

    @ViewById(R.id.edt_mobile)
    CheckEditView mTvMobile;

    @ViewById(R.id.edt_password)
    CheckEditView mTvPassword;

    @ViewById(R.id.txt_voice_intruduce)
    TextView txt_voice_intruduce;

    @ViewById(R.id.login_btn_get_code)
    CountDownButton getCodeBtn;

    /**
     * Created in init. onActivityResult forwards every result to it so a third-party login can
     * complete.
     */
    private LoginHelper mLoginHelper;

    @AfterViews
    void init() {
        hideActionBar();
        mTvMobile.addDataValidator(new PhoneNumberValidator(this, R.string.login_input_phone));
        mTvPassword.addDataValidator(new NotEmptyValidator(this));
        mLoginHelper = new LoginHelper(this, this);
        if (!LoginHelper.isWeixinInstalled(this)) {
            btn_login_wechat.setVisibility(View.GONE);
        }
    }

    @Click(R.id.iv_back)
    void onBackClicked() {
        EventBusUtils.post(new LoginCancelEvent());
        finish();
    }

    @Click(R.id.login_btn_get_code)
    void OnGetCodeClicked() {
        if (mTvMobile.validate()) {
            getCode();
        }
    }

    @Click(R.id.login_btn_voice_code)
    void onVoiceClicked() {
        if (mTvMobile.validate()) {
            getVoiceCode();
        }
    }

    @Click(R.id.btn_login)
    void onLoginClicked() {
        // Because && short-circuits, the code field is validated only after the phone number
        // passes.
        if (mTvMobile.validate() && mTvPassword.validate()) {
            performLogin();
        }
    }

    @Click(R.id.btn_login_weibo)
    void onLoginWeiboClicked() {
        mLoginHelper.loginWeibo();
    }

    @Click(R.id.btn_login_qq)
    void onLoginQqClicked() {
        mLoginHelper.loginQQ();
    }

    @Click(R.id.btn_login_wechat)
    void onLoginWechatClicked() {
        mLoginHelper.loginWechat();
    }

    @Background
    void performLogin() {

        try {
            showLoadingDialog();
            mUserManager.loginWithPhoneValidateCode(mTvMobile.getText().toString(),
                    mTvPassword.getText().toString());
            afterLogin();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }
    }

    @UiThread
    void afterLogin() {
        closeLoadingDialog();
        updateUserInfo();
        mLoginHelper.skipPage(type, weburl);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLoginHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess() {
        closeLoadingDialog();
        updateUserInfo();
        mLoginHelper.skipPage(type, weburl);
        finish();
    }

    @Background
    void updateUserInfo() {
        try {
            mUserManager.loadUserInfo();
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    @Override
    public void onUserInfoLoading() {
        showLoadingDialog();
    }

    @Override
    public void onFail() {
        closeLoadingDialog();
    }

    @Background
    void getCode() {
        try {
            showLoadingDialog();
            getCodeBtn.startCountDown();
            new Request().path("/user/get_sms_code").param("mobile", mTvMobile.getText()).post();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            getCodeBtn.stopCountDown();
        } finally {
            closeLoadingDialog();
        }
    }

    @Background
    void getVoiceCode() {
        try {
            showLoadingDialog();
            new Request().path("/user/get_sms_audio_code").param("mobile", mTvMobile.getText()).post();
            showVoiceIntroduce();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }
    }

    // Views may only be touched on the UI thread.
    @UiThread
    void showVoiceIntroduce() {
        ViewUtils.visible(txt_voice_intruduce);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBusUtils.post(new LoginCancelEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginHelper != null) {
            mLoginHelper.clearQQCache();
        }
    }
}
