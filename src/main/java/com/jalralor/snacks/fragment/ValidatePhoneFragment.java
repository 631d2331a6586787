/*
 * Verifies a phone number with a text or voice code, with the behaviour chosen by info.type. Type
 * 1 checks a number through the order endpoints and announces it with
 * BindAddressMobileChangeEvent. Type 2 verifies the stored login number and then opens a type 3
 * instance, and type 4 passes the entered code on to WalletSetPassFragment_. Type 3, or any other
 * value, binds a new number. Network calls run on background threads, show a loading dialog while
 * they run and report IOException through ExceptionUtils.
 */
package com.jalralor.snacks.fragment;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.libs.network.Request;
import com.jalralor.libs.view.checkedit.CheckEditView;
import com.jalralor.libs.view.checkedit.NotEmptyValidator;
import com.jalralor.libs.view.checkedit.PhoneNumberValidator;
import com.jalralor.libs.view.countdownbutton.CountDownButton;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.event.BindAddressMobileChangeEvent;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_validate_phone)
@OptionsMenu({R.menu.validate_phone})
public class ValidatePhoneFragment extends PinBaseFragment {
    // Tells checkIsBindMobile which code request to make once its check succeeds: a text code or a
    // voice code.
    public static final int CODE_TYPE_NORMAL = 1;
    public static final int CODE_TYPE_AUDIO = 2;

    @Bean
    UserManager mUserManager;
    @FragmentArg
    ValidateInfo info;
    @FragmentArg
    String title;
    @ViewById(R.id.validatephone)
    LinearLayout validate;
    @ViewById(R.id.txt_voice_intruduce)
    TextView txt_voice_intruduce;


    @ViewById(R.id.register_input_phone)
    CheckEditView mPhoneNum;
    @ViewById(R.id.register_input_code)
    CheckEditView mCode;


    @ViewById(R.id.register_btn_get_code)
    CountDownButton mButton;

    @OptionsMenuItem(R.id.action_done)
    MenuItem mMenuItemDone;

    @AfterViews
    void init() {
        // Only types 1 to 4 set a title; any other value keeps the default title and falls into
        // the editable-number branch below.
        switch (info.type) {
            case 1:
                setTitle("验证手机号码");
                mPhoneNum.setShouldShowIndicator(true);
                break;
            case 2:
                setTitle("验证原手机号");
                mPhoneNum.setShouldShowIndicator(false);
                break;
            case 3:
                setTitle("验证手机号码");
                mPhoneNum.setShouldShowIndicator(true);
                break;
            case 4:
                setTitle("验证手机号码");
                mPhoneNum.setShouldShowIndicator(false);
                break;
        }
        FontUtils.applyTo(validate);
        // The phone field must be non-empty and pass PhoneNumberValidator, while the code field
        // only needs to be non-empty.
        mPhoneNum.addDataValidator(new NotEmptyValidator(App.get(), R.string.register_input_phone_validator_message));
        mPhoneNum.addDataValidator(new PhoneNumberValidator(App.get()));
        mCode.addDataValidator(new NotEmptyValidator(App.get(), R.string.register_input_code_validator_message));
        mCode.setShouldShowIndicator(true);

        // Type 1 prefills the login number when user info exists and leaves the field editable.
        // Types 2 and 4 lock the field to the stored login number, and every other type starts
        // with an editable field.
        if (info.type == 1) {
            UserInfo userInfo = this.mUserManager.getUserInfo();
            if (userInfo != null) {
                mPhoneNum.setText(userInfo.loginMobile);
            }
            mPhoneNum.setEnabled(true);
        } else if (info.type == 2 ||
                info.type == 4) {
            mPhoneNum.setText(this.mUserManager.getLoginPhoneNum());
            mPhoneNum.setShouldShowIndicator(false);
            mPhoneNum.setEnabled(false);
        } else {
            mPhoneNum.setEnabled(true);
        }
    }

    @Click(R.id.register_btn_get_code)
    void getSmsClicked() {
        // Nothing is requested unless the number validates. Types 1, 2 and 4 request a text code
        // directly, with type 1 using the order endpoint and a telnum parameter. Every other type
        // first checks the number's binding.
        if (mPhoneNum.validate()) {
            if (info.type == 1) {
                getCode("/order/smsCode", "telnum");
            } else if (info.type == 2 ||
                    info.type == 4) {
                getCode("/user/get_sms_code", "mobile");
            } else {
                checkIsBindMobile(ValidatePhoneFragment.CODE_TYPE_NORMAL);
            }

        }
    }

    // Moves on to the code request only when the check post returns without IOException. getCode
    // and getAudioCode are @Background too, so they run as separate background tasks: this
    // method's dialog is dismissed while theirs is shown.
    @Background
    void checkIsBindMobile(int codetype) {
        try {
            showLoadingDialog();
            new Request()
                    .path("/user/check_mobile_bind")
                    .param("mobile", mPhoneNum.getText())
                    .post();
            if (codetype == CODE_TYPE_NORMAL)
                getCode("/user/get_sms_code", "mobile");
            else if (codetype == CODE_TYPE_AUDIO)
                getAudioCode();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            return;
        } finally {
            dismissLoadingDialog();
        }
    }

    @Background
    void getCode(String url, String paramName) {

        try {
            showLoadingDialog();
            // The countdown starts before the request and is stopped on IOException, so a failed
            // send leaves the button ready for another try.
            mButton.startCountDown();
            new Request()
                    .path(url)
                    .param(paramName, mPhoneNum.getText())
                    .post();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            mButton.stopCountDown();
            return;
        } finally {
            dismissLoadingDialog();
        }
    }

    @Background
    void getAudioCode() {
        try {
            showLoadingDialog();
            new Request()
                    .path("/user/get_sms_audio_code")
                    .param("mobile", mPhoneNum.getText())
                    .post();

            // afterAudioCode is @UiThread, so the hint view is made visible on the main thread,
            // and only after the request succeeded.
            afterAudioCode();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            return;
        } finally {
            dismissLoadingDialog();
        }
    }

    @UiThread
    void afterAudioCode() {
        ViewUtils.visible(txt_voice_intruduce);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Types 2 and 4 lead on to another screen, so the done item takes the nav_register_next
        // title; all other types use nav_done.
        if (info.type == 2 ||
                info.type == 4) {
            mMenuItemDone.setTitle(R.string.nav_register_next);
        } else {
            mMenuItemDone.setTitle(R.string.nav_done);
        }
    }

    @OptionsItem(R.id.action_done)
    void onMenuItemClicked() {
        // Type 1 verifies through the order endpoint and type 2 through the user endpoint. Type 4
        // makes no request: it hands the code to WalletSetPassFragment_ while this screen stays
        // open. All other types bind the number.
        if (validate()) {
            if (info.type == 1) {
                verifyAddressSms("/order/verifyTelephone");
            } else if (info.type == 2) {
                verifySms("/user/check_sms_code");
            } else if (info.type == 4) {
                WalletSetPassFragment_.builder().code(mCode.getText().toString()).build().showAsActivity(this);
            } else {
                bindMoblie();
            }
        }
    }

    @Background
    void bindMoblie() {
        try {
            showLoadingDialog();
            // When the account has a bound number, that login number is sent as mobile alongside
            // the new one; otherwise mobile is sent as an empty value.
            if (mUserManager.isBindMobile()) {
                new Request()
                        .path("/user/bind_mobile")
                        .param("newMobile", mPhoneNum.getText())
                        .param("mobile", mUserManager.getLoginPhoneNum())
                        .param("code", mCode.getText())
                        .post();
            } else {
                new Request()
                        .path("/user/bind_mobile")
                        .param("newMobile", mPhoneNum.getText())
                        .param("code", mCode.getText())
                        .param("mobile", "")
                        .post();
            }

            // Reached only after the post succeeded: the stored number becomes the entered one,
            // LoggedEvent is posted and the screen finishes.
            mUserManager.updatePhoneNum(mPhoneNum.getText().toString());
            afterValidate();
            EventBusUtils.post(new LoggedEvent());
            finish();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @Background
    void verifySms(String url) {
        try {
            showLoadingDialog();
            new Request()
                    .path(url)
                    .param("mobile", mPhoneNum.getText())
                    .param("code", mCode.getText())
                    .post();
            // Only type 2 reaches this method. Once the code is accepted, the stored phone number
            // is replaced by the entered one, and afterValidate chains to a type 3 screen.
            mUserManager.updatePhoneNum(mPhoneNum.getText().toString());
            afterValidate();
            EventBusUtils.post(new LoggedEvent());
            finish();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @Background
    void verifyAddressSms(String url) {
        try {
            showLoadingDialog();

            // Uses telnum and smsCode parameters rather than mobile and code. Success leaves the
            // stored login number unchanged and posts BindAddressMobileChangeEvent with the
            // entered number instead of LoggedEvent.
            new Request()
                    .path(url)
                    .param("telnum", mPhoneNum.getText())
                    .param("smsCode", mCode.getText())
                    .post();
            afterValidate();
            EventBusUtils.post(new BindAddressMobileChangeEvent(mPhoneNum.getText().toString()));
            finish();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    // Scheduled on the main thread by the background callers. Only type 2 opens a follow-up
    // screen: a new instance built with ValidateInfo(3) and no host fragment.
    @UiThread
    void afterValidate() {
        // after the old number is verified, continue with binding a new one
        if (info.type == 2) {
            ValidatePhoneFragment_.builder()
                    .info(new ValidateInfo(3))
                    .build()
                    .showAsActivity();
        }
    }


    // Closes this screen whenever a LoggedEvent is delivered to it, whichever instance posted it.
    public void onEventMainThread(LoggedEvent event) {
        finish();
    }

    @Click(R.id.validatephone_voice_btn)
    void OnGetCodeClicked() {
        // For voice codes, types 1, 2 and 4 all request one straight away from the same user
        // endpoint, so type 1 uses it too. Other types check the binding first with
        // CODE_TYPE_AUDIO.
        if (mPhoneNum.validate()) {
            if (info.type == 1) {
                getAudioCode();
            } else if (info.type == 2 ||
                    info.type == 4) {
                getAudioCode();
            } else {
                checkIsBindMobile(ValidatePhoneFragment.CODE_TYPE_AUDIO);
            }

        }
    }
}
