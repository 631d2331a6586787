/*
 * Collects a phone number and an SMS code, asks the server to send the code, then verifies the
 * pair and records the number. The "get code" button checks only the phone field, starts a
 * 60-second countdown on a main-thread handler and requests the SMS in the background. The submit
 * button checks every item before verifying in the background. On success the user's stored number
 * is updated and the activity closes with RESULT_OK; a failed SMS request or stopping the activity
 * cuts the countdown short so the button can be pressed again.
 */
package com.jalralor.snacks.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;

import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.CheckEditView;
import com.jalralor.snacks.widget.HorizontalListItem;
import com.jalralor.snacks.widget.ListItem;
import com.jalralor.snacks.widget.SubmitButtonListItem;
import com.jalralor.snacks.widget.WidgetView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_widget)
public class ValidatePhoneNumActivity extends PinBaseActivity {

    /**
     * Seconds shown on the "get code" button before it can be pressed again.
     */
    private static final int COUNTDOWN_TIME = 60;
    private static final int COUNTDOWN_INTERVAL = 1 * 1000;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @ViewById(R.id.layout_base)
    WidgetView mLayoutBase;

    @Pref
    LocalInfoPref_ mPref;

    @Bean
    UserManager mUserManager;

    ListItem mPhoneNumListItem;
    ListItem mVerifyListItem;

    /**
     * Seconds left in the countdown; startCountDown resets it to COUNTDOWN_TIME, stopCountDown
     * sets it to 0, and each tick of mCountDownRunnable decrements it.
     */
    private int mStartNum = COUNTDOWN_TIME;
    /**
     * Built together with the activity, so it posts to the main thread, where the list item's
     * button may be changed.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.act_title_validate_phone_number);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops any queued tick and posts one final tick that re-enables the button, so no
        // countdown keeps running while the activity is stopped.
        stopCountDown();
    }

    @AfterViews
    protected void generateItems() {
        // The refresh listener does nothing; the layout serves only as a progress indicator that
        // verifyPhoneNum turns on and off.
        ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(0)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {

                    }
                })
                .setup(mPullToRefreshLayout);

        // Both validators are attached, so the field must be non-empty and also pass the
        // phone-number check, each with its own message.
        mPhoneNumListItem = new HorizontalListItem()
                .setDescriptionHint(R.string.item_phone_number_description_hint)
                .setDescriptionEditable(true)
                .setDescriptionInputType(InputType.TYPE_CLASS_NUMBER)
                .setDescriptionValidator(new CheckEditView.NotEmptyValidator(R.string.item_phone_number_description_validator_info))
                .setDescriptionValidator(new CheckEditView.PhoneNumberValidator(R.string.item_phone_number_description_validator_info_invalid_phone_number));


        mVerifyListItem = new HorizontalListItem()
                .setDescriptionHint(R.string.item_validate_code_description_hint)
                .setDescriptionEditable(true)
                .setDescriptionInputType(InputType.TYPE_CLASS_NUMBER)
                .setDescriptionValidator(new CheckEditView.NotEmptyValidator(R.string.item_validate_code_description_validator_info)).setButton(R.string.item_validate_code_button_get_code).setButtonOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the phone field is checked here; the code field may still be empty
                        // when an SMS is requested.
                        if (mPhoneNumListItem.validate()) {
                            // The countdown starts before the request is sent, so the button is
                            // disabled at once; sendSMS stops the countdown again if the request
                            // throws.
                            startCountDown();
                            sendSMS(mPhoneNumListItem.getDescription());
                        }                    }
                });

        mLayoutBase.addItem(mPhoneNumListItem);
        mLayoutBase.addItem(mVerifyListItem);
        mLayoutBase.addItem(new SubmitButtonListItem()
                .setButton(R.string.item_submit_button_verify_phone)
                .setButtonOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validates every item in the layout, phone number and SMS code alike,
                        // before sending them for verification.
                        if (mLayoutBase.validate()) {
                            verifyPhoneNum(mPhoneNumListItem.getDescription(),
                                    mVerifyListItem.getDescription());
                        }
                    }
                }));
    }

    /**
     * Runs on a background thread; success needs no UI change because the countdown is already
     * running.
     */
    @Background
    protected void sendSMS(CharSequence phoneNum) {
        try {
            Server.smsCode(phoneNum);
        } catch (Exception e) {
            // Cuts the countdown to zero so the user can ask for a new code straight away.
            stopCountDown();

            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Runs on a background thread; the indicator is shown before the blocking server call and
     * hidden in finally, whether verification succeeds or throws.
     */
    @Background
    protected void verifyPhoneNum(CharSequence phoneNum, CharSequence smsCode) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                    
                }
            });
            Server.verifyPhoneNum(phoneNum, smsCode);
            // Reached only when Server.verifyPhoneNum returns without throwing; this call runs on
            // the UI thread.
            verifyPhoneNumSucceed();
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);                    
                }
            });
           
        }
    }

    @UiThread
    protected void verifyPhoneNumSucceed() {
        // show toast
        ToastUtils.showSuccessToast(R.string.toast_verify_phone_succeed);

        // Stores the number through UserManager before reporting RESULT_OK to the calling
        // activity.
        mUserManager.updatePhoneNum(mPhoneNumListItem.getDescription().toString());
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * One countdown tick: while seconds remain it disables the button, shows the remaining count,
     * schedules itself one interval later and decrements; at zero it re-enables the button with
     * its original label. Starting from 60, the labels run from 60 down to 1, and the 61st tick,
     * about 60 seconds later, restores the button. Exceptions thrown while updating the item are
     * ignored.
     */
    Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mStartNum > 0) {
                    mVerifyListItem.setButtonEnabled(false);
                    mVerifyListItem.setButton(Res.getString(R.string.item_validate_code_button_get_code_waiting, mStartNum));

                    mHandler.postDelayed(mCountDownRunnable, COUNTDOWN_INTERVAL);
                    mStartNum--;
                } else {
                    mVerifyListItem.setButtonEnabled(true);
                    mVerifyListItem.setButton(R.string.item_validate_code_button_get_code);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    };

    /**
     * Resets to the full count and posts the first tick immediately.
     */
    private void startCountDown() {
        mStartNum = COUNTDOWN_TIME;
        mHandler.post(mCountDownRunnable);
    }
    /**
     * Removes any queued tick, then posts a tick with the count at zero, which takes the else
     * branch and restores the button.
     */
    private void stopCountDown() {
        mHandler.removeCallbacks(mCountDownRunnable);
        mStartNum = 0;
        mHandler.post(mCountDownRunnable);
    }
}
