/*
 * Lets the user settle an order with points, wallet balance and an outside pay type, then finishes
 * the purchase. Points and wallet info are fetched in the background, and the option widgets are
 * built on the UI thread. Each toggle updates FinanceManager and refreshes the labels from its
 * userPoint, userWallet and remainMoney fields. The pay button has two routes. When wallet money
 * is used, it goes through a password step: set a password, unlock, or verify. Otherwise it pays
 * directly through OrderPlatform. Success, by callback or by a WeChat pay event, resets the
 * activity stack and opens the order screens.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.app.BaseActivity;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.PointsInfo;
import com.jalralor.snacks.entity.WalletInfo;
import com.jalralor.snacks.entity.WalletLock;
import com.jalralor.snacks.event.WXPayEvent;
import com.jalralor.snacks.helper.LoginHelper;
import com.jalralor.snacks.helper.PassWordHelper;
import com.jalralor.snacks.manager.FinanceManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.pay.OrderPlatform;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.ListCheckWidget;
import com.jalralor.widget.CheckWidget;
import com.jalralor.widget.TitleTextWidget;
import com.jalralor.widget.VerticalTextWidget;
import com.jalralor.widget.WidgetView;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_pay_order)
public class PayOrderCardFragment extends CardFragment {
    /**
     * Order being paid; supplies the total fee and order number, so it must be passed as a
     * fragment argument.
     */
    @FragmentArg
    OrderDetailInfo info;
    @Bean
    FinanceManager financeManager;
    @Bean
    PlaceOrderManager mPlaceOrderManager;
    @ViewById
    TextView order_money_textView;
    @ViewById
    Button pay_btn;
    @ViewById(R.id.myWidgetView)
    WidgetView mWidgetView;

    @Bean
    UserManager mUserManager;
    /**
     * Fetches points and wallet info for the order's total and number, then builds the widgets on
     * the UI thread. On any exception only ExceptionUtils is called, so no widgets or pay-button
     * listener are set up.
     */
    @Background
    void loadData() {

        try {
            afterLoad(financeManager.getPointsInfo(info.getTotalFee(), info.orderNo),
                    financeManager.getWalletInfo(info.getTotalFee(), info.orderNo));
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }

    }

    /**
     * Assigned inside afterLoad's argument expressions, which Java evaluates before addWidgetIf
     * runs. So the option widgets exist even when their condition is false.
     */
    TitleTextWidget remainFeeWidget;
    ListCheckWidget mPayTypeWidget;
    CheckWidget mWalletCheckedWidget, mFinaiceCheckedWidget;
    VerticalTextWidget mFinaiceTextWidget, mWalletTextWidget;
    OrderPlatform orderPlatform;

    LoginHelper mLoginHelper;
    PassWordHelper mPassWordHelper;
    /**
     * Helpers are built before loadData, because the pay path later relies on mPassWordHelper for
     * the lock check.
     */
    @AfterViews
    void init() {
        mLoginHelper = new LoginHelper(getActivity(), null);
        mPassWordHelper = new PassWordHelper(getActivity());
        loadData();

    }

    @UiThread
    void afterLoad(PointsInfo pointsInfo, WalletInfo walletInfo) {

        order_money_textView.setText(String.format("支付金额: %.2f元", info.getTotalFee()));
        mWidgetView.inintPadding();
        // The points option is offered only when financeManager.canUsePoint accepts the order
        // total and the user's points. Its text shows the points spent and the amount they cover.
        mWidgetView
                .addWidgetIf(
                        financeManager.canUsePoint(info.getTotalFee(),
                                mUserManager.getUserPoints()),
                        mFinaiceCheckedWidget = new CheckWidget(App
                                .get(),
                                mFinaiceTextWidget = new VerticalTextWidget(
                                        App.get())
                                        .lefticon(R.drawable.pay_integral)
                                        .title("积分抵用")
                                        .textColor(Color.parseColor("#3c3c3c"))
                                        .secendtextColor(
                                                Color.parseColor("#7b7b7b"))
                                        .secondaryText(String
                                                .format("使用%d积分，抵用%d元",
                                                        financeManager
                                                                .getUserPoints(
                                                                        mUserManager
                                                                                .getUserPoints(),
                                                                        info.getTotalFee()),
                                                        financeManager
                                                                .getEnableFinace(
                                                                        mUserManager
                                                                                .getUserPoints(),
                                                                        info.getTotalFee())))).onCheckChange(
                                new CheckWidget.OnCheckChange() {

                                    @Override
                                    public void onCheckChange(boolean isCheck) {
                                        // Updates the finance state first, then redraws from the
                                        // fields financeManager exposes after the change.
                                        financeManager.setUseFinance(isCheck);

                                        updateWidget(financeManager.userPoint,
                                                financeManager.userWallet,
                                                financeManager.remainMoney);
                                    }
                                }));

        // The wallet option appears only when the user's wallet amount is above zero. Its text
        // shows the usable part, formatted to two decimals.
        mWidgetView
                .addWidgetIf(
                        mUserManager.getUserWalletAmount() > 0,
                        mWalletCheckedWidget = new CheckWidget(
                                App.get(),
                                mWalletTextWidget = new VerticalTextWidget(
                                        App.get()).lefticon(R.drawable.pay_wallet)
                                        .title("钱包支付")
                                        .textColor(
                                                Color.parseColor("#3c3c3c"))
                                        .secendtextColor(
                                                Color.parseColor("#7b7b7b"))
                                        .secondaryText(
                                                String.format("使用钱包 %.2f元",
                                                        financeManager
                                                                .getEnableWallet(
                                                                        mUserManager
                                                                                .getUserWalletAmount(),
                                                                        info.getTotalFee())))).onCheckChange(
                                new CheckWidget.OnCheckChange() {

                                    @Override
                                    public void onCheckChange(boolean isCheck) {
                                        financeManager.setUseWallet(isCheck);
                                        updateWidget(financeManager.userPoint,
                                                financeManager.userWallet,
                                                financeManager.remainMoney);
                                    }
                                }));

        // The remaining-fee line starts at the full order total until a toggle calls updateWidget.
        mWidgetView.addWidget(remainFeeWidget = new TitleTextWidget(App.get()).text(String
                .format("还需支付%.2f元", info.getTotalFee())));

        // Type 1 gets its own button label and every other type another. The chosen type is stored
        // on financeManager.paytype, and WeChat is enabled only if LoginHelper finds it installed.
        mWidgetView.addWidget(mPayTypeWidget = new ListCheckWidget(App
                .get()).childColor(Color.parseColor("#3c3c3c")).onPayTypeChange(
                new ListCheckWidget.OnPayTypeChange() {

                    @Override
                    public void onChange(int type) {
                        if (type == 1) {
                            pay_btn.setText("好了，快点送餐吧");
                        } else {
                            pay_btn.setText("马上支付");
                        }
                        financeManager.paytype = type;

                    }
                }).wechatEnable(
                        LoginHelper.isWeixinInstalled(getActivity())));
        pay_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Using wallet money requires a password. A user without one is sent to set one
                // first; otherwise the lock state is checked. With no wallet money in use, payment
                // starts directly.
                if (financeManager.userWallet > 0) {
                    if (mUserManager.isHaveWalletPassword() > 0) {
                        checkLockStatus();
                    } else {
                        WalletSetPassFragment_
                                .builder().build()
                                .showAsActivity();
                    }
                } else {
                    pay();
                }

            }
        });
        // The wallet option starts checked and the pay-type list starts on type 4.
        if (mWalletCheckedWidget != null) {
            mWalletCheckedWidget.setChecked(true);
        }
        if (mPayTypeWidget != null) {
            mPayTypeWidget.defaultChecked(4);
        }
    }
    
    /**
     * Looks up the password lock off the main thread; on IOException only the stack trace is
     * printed and no dialog follows.
     */
    @Background
    void checkLockStatus() {
        try {
            WalletLock walletLock = mPassWordHelper.checkPassWordLock();
            afterCheck(walletLock);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes this card before showing the next one. A locked wallet opens the unlock fragment;
     * otherwise the password verify fragment opens, which posts CheckWalletPassedEvent on success.
     */
    @UiThread
    void afterCheck(WalletLock walletLock) {
        dismiss();
        if (walletLock.isLock > 0) {
            WalletUnlockFragment_.builder().build().show();
        } else {
            PassWordVerifyFragment_.builder().build().show();
        }
    }

    /**
     * Builds payment arguments from the widgets' visibility and checks. The pay-type list is
     * hidden when nothing remains to pay, so paytype then stays 1. Points and wallet count only
     * when their widget is visible and checked, otherwise 0.
     */
    void pay() {

        int paytype = 1;
        if (mPayTypeWidget.getVisibility() == View.VISIBLE) {
            paytype = mPayTypeWidget.getPayType();
        }
        int usePoints = 0;
        if (mFinaiceCheckedWidget.getVisibility() == View.VISIBLE
                && mFinaiceCheckedWidget.isChecked()) {
            usePoints = financeManager.getUserPoint();
        }
        double useWallet = 0;
        if (mWalletCheckedWidget.getVisibility() == View.VISIBLE
                && mWalletCheckedWidget.isChecked()) {
            useWallet = financeManager.userWallet;
        }
        doPayOrder(info.orderNo, paytype, usePoints, useWallet);
    }

    /**
     * A new OrderPlatform is made per payment. Success continues to afterPay; failure has no
     * handler here.
     */
    private void doPayOrder(String orderNo, int paytype, int points,
            double useWallet) {
        orderPlatform = new OrderPlatform(getActivity());
        orderPlatform.setPayCallback(new OrderPlatform.PayCallback() {

            @Override
            public void onSuccess(String orderno) {
                afterPay(orderno);
            }

            @Override
            public void onFail(String orderno) {

            }
        });
        orderPlatform.payOrder(orderNo, paytype, points, useWallet);
    }

    /**
     * Clears the pending order and finishes every other activity and then this one. It then starts
     * the home screen with type 1 and opens the order list, then the order's detail marked as just
     * placed, so the detail sits above the list.
     */
    @UiThread
    protected void afterPay(CharSequence orderNo) {

        mPlaceOrderManager.clear();
        BaseActivity.ActivityStackControlUtil.finishAllActivityWithout(getActivity());
        getActivity().finish();
        HomeActivity_.intent(PayOrderCardFragment.this)
                .type(1)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
        OrderListFragment_.builder().build().showAsActivity();

        OrderDetailFragment_.builder().orderNo(String.valueOf(orderNo))
                .isJustNow(true).build().showAsActivity();

    }

    /**
     * Handles a WeChat pay result; only success continues, with the order number from info, and
     * other results are ignored.
     */
    public void onEventMainThread(WXPayEvent event) {
        if (PayOrderCardFragment.this == null) {
            return;
        }

        switch (event.payResultResult) {
            case success:
                afterPay(info.orderNo);
                break;
            default:
                break;
        }
    }

    /**
     * For points and for wallet: a positive amount shows what is used. Zero while checked shows
     * that the source is no longer needed. Zero while unchecked shows what could be used.
     * Remaining money above 0 shows the remaining-fee line and pay-type list, otherwise both are
     * hidden.
     */
    public void updateWidget(int userPoint, double userWallet, double remainMoney) {
        if (userPoint > 0) {
            mFinaiceTextWidget.secondaryText(String.format("使用%d积分，抵用%d元",
                    financeManager.rate * userPoint, userPoint));
        } else {
            if (mFinaiceCheckedWidget.isChecked()) {
                mFinaiceTextWidget.secondaryText("无需使用积分了");
            } else {
                mFinaiceTextWidget.secondaryText(String.format("使用%d积分，抵用%d元",
                        financeManager.rate
                                * financeManager.getEnableFinace(
                                        mUserManager.getUserPoints(),
                                        info.getTotalFee()),
                        financeManager.getEnableFinace(
                                mUserManager.getUserPoints(), info.getTotalFee())));
            }
        }

        if (userWallet > 0) {
            // Built by string concatenation, so this wallet amount is not rounded to two decimals
            // like the other labels.
            mWalletTextWidget.secondaryText("使用钱包 " + userWallet + "元");
        } else {
            if (mWalletCheckedWidget.isChecked()) {
                mWalletTextWidget.secondaryText("不用使用钱包了");
            } else {
                mWalletTextWidget
                        .secondaryText(String.format("使用钱包 %.2f元",
                                financeManager
                                        .getEnableWallet(
                                                mUserManager
                                                        .getUserWalletAmount(),
                                                info.getTotalFee())));
            }
        }
        if (remainMoney > 0) {
            remainFeeWidget.setVisibility(View.VISIBLE);
            mPayTypeWidget.setVisibility(View.VISIBLE);
        } else {
            remainFeeWidget.setVisibility(View.GONE);
            mPayTypeWidget.setVisibility(View.GONE);
        }
        // The remaining-fee text is updated even when hidden, so it is current once shown again.
        remainFeeWidget.text(String.format("还需支付%.2f元", remainMoney));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
