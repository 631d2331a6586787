/*
 * Shows a wallet top-up screen for the Recharge passed as a fragment argument. It stacks a card
 * for that recharge, a row for the bound phone, a payment-method picker and a pay button. Paying
 * goes through OrderPlatform.payWallet, but only once a mobile number is bound; otherwise a dialog
 * offers phone validation. Success can arrive through the OrderPlatform callback or through a
 * WXPayEvent, and both run afterPay. afterPay refreshes user info, resets navigation to the home
 * screen and, when no wallet password exists yet, opens the screens that set one.
 */
package com.jalralor.snacks.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.Recharge;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.event.WXPayEvent;
import com.jalralor.snacks.helper.LoginHelper;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.pay.OrderPlatform;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.ListCheckWidget;
import com.jalralor.snacks.view.item.RechargeItemView;
import com.jalralor.snacks.view.item.RechargeItemView_;
import com.jalralor.widget.ButtonWidget;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.TextWidget;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class WalletRechargeFragment extends BaseWidgetFragment {

    /**
     * Supplies both the card's data and the productId sent to payWallet, so it must be set before
     * init runs.
     */
    @FragmentArg
    Recharge rechargeInfo;

    @ViewById
    RechargeItemView rechargeItemView;

    @Bean
    UserManager mUserManager;

    /**
     * Kept as a field so the LoggedEvent handler can rewrite its secondary text after the phone is
     * bound or changed on another screen.
     */
    TextWidget bindMobileWidget;
    /**
     * Read only when pay is pressed, so the pay type is whatever is checked at that moment.
     */
    ListCheckWidget mListCheckWidget;

    /**
     * Created in init; the pay button's click handler depends on it, so clicks are only valid
     * after init.
     */
    OrderPlatform orderPlatform;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @AfterViews
    void init() {
        setTitle("充值");

        orderPlatform = new OrderPlatform(getActivity());
        // The callback is attached before the pay button is added, so a payment started on the
        // first click already reports to afterPay.
        orderPlatform.setPayCallback(new OrderPlatform.PayCallback() {
            @Override
            public void onSuccess(String orderNo) {
                afterPay();
            }

            // A failure reported here changes nothing on screen; only the WXPayEvent path shows a
            // failure toast.
            @Override
            public void onFail(String orderNo) {

            }
        });

        // The view built here replaces the injected field value; bindData fills it from
        // rechargeInfo.
        rechargeItemView = RechargeItemView_.build(App.get()).showIcon();
        rechargeItemView.bindData(rechargeInfo);
        ViewUtils.setTopMargin(rechargeItemView, Dimen.dp2pixel(10));
        FontUtils.applyTo(rechargeItemView);
        addView(rechargeItemView);

        // Secondary text is the bound phone number or "未绑定" (not bound); the same expression is
        // repeated in the LoggedEvent handler so both stay in step.
        addWidget(new GroupWidget(App.get())
                .addWidget(bindMobileWidget = new TextWidget(App.get())
                        .title("绑定手机号")
                        .secondaryText(mUserManager.isBindMobile() ? mUserManager.getLoginPhoneNum() : "未绑定")
                        .textRightMark(R.drawable.arrow_right)
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A bound user must confirm in a dialog before validation opens
                                // with ValidateInfo(2); an unbound user goes straight to
                                // validation with ValidateInfo(3).
                                if (mUserManager.isBindMobile()) {
                                    new AlertDialogFragment.Builder()
                                            .setMessage("修改绑定手机号?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ValidatePhoneFragment_.builder().info(new ValidateInfo(2)).build().showAsActivity();
                                                }
                                            })
                                            .setNegativeButton("取消", null).create().show();
                                } else {
                                    ValidatePhoneFragment_.builder().info(new ValidateInfo(3)).build().showAsActivity();
                                }

                            }
                        }))
        );


        TextView introduce = new TextView(App.get());
        FontUtils.applyTo(introduce);
        introduce.setTextColor(Color.parseColor("#51515d"));
        introduce.setPadding(Dimen.dp2pixel(30), Dimen.dp2pixel(5), 0, Dimen.dp2pixel(5));
        introduce.setText("绑定手机号用于钱包的支付服务");
        introduce.setTextSize(11);
        addView(introduce);

        // The wechat option is enabled only when LoginHelper.isWeixinInstalled reports true for
        // this activity.
        addWidget(new GroupWidget(App.get()).addWidget(mListCheckWidget = new ListCheckWidget(App.get())
                .crashEnable(false)
                .wechatEnable(LoginHelper.isWeixinInstalled(getActivity())).defaultChecked(2)));


        addWidget(new ButtonWidget(App.get()).text("马上充值").marginTopResId(R.dimen.view_margin_vertical).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding is checked at click time rather than in init, so a phone bound after the
                // screen opened allows paying without reopening it.
                if (mUserManager.isBindMobile()) {
                    orderPlatform.payWallet(rechargeInfo.productId, mListCheckWidget.getPayType());
                } else {

                    new AlertDialogFragment.Builder()
                            .setTitle("绑定手机号用于钱包支付服务？")
                            .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ValidatePhoneFragment_.builder().info(new ValidateInfo(3)).build().showAsActivity();
                                }
                            })
                            .setNegativeButton("取消", null).create().show();
                }

            }
        }));

    }

    /**
     * Runs on the UI thread whichever path calls it. The steps are: a toast, a background
     * user-info refresh, closing all other activities and then this one, and starting
     * HomeActivity_ with type 1.
     */
    @UiThread
    protected void afterPay() {
        ToastUtils.showSuccessToast("充值成功");
        updateUserInfo();
        BaseActivity.ActivityStackControlUtil.finishAllActivityWithout(getActivity());
        finish();
        HomeActivity_.intent(this).type(1).flags(0x00008000).flags(0x20000000).start();

        // 0 means no wallet password. Because updateUserInfo runs in the background, this reads
        // the value mUserManager holds now. UserInfoFragment_ is shown first, so the password
        // screen opens on top of it.
        if (mUserManager.isHaveWalletPassword() == 0) {
            UserInfoFragment_.builder().build().showAsActivity();
            WalletSetPassFragment_.builder().build().showAsActivity();
        }

    }

    /**
     * WalletSetPassStep2Fragment posts LoggedEvent after saving a password, and this handler
     * refreshes the phone row.
     */
    public void onEventMainThread(LoggedEvent event) {

        bindMobileWidget.secondaryText(mUserManager.isBindMobile() ? mUserManager.getLoginPhoneNum() : "未绑定");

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

    /**
     * A success result takes the same afterPay path as the OrderPlatform callback. Cancel, fail
     * and error all show one failure toast, and any other value does nothing.
     */
    public void onEventMainThread(WXPayEvent event) {
        if (this != null) {
            switch (event.payResultResult) {
                case success:
                    afterPay();
                    break;
                case cancle:
                case fail:
                case error:
                    ToastUtils.showFailureToast("支付失败");
                    break;
            }
        }
    }

}
