/*
 * Lets the user type or scan a numeric coupon code and redeem it. The menu item opens the scanner
 * for a result, and the scanned text comes back through OnActivityResultEvent to fill the input
 * widget. Tapping the button runs the widget validators. If they pass, the code is redeemed on a
 * background thread and the fragment finishes on success.
 */
package com.jalralor.snacks.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.libs.view.checkedit.NotEmptyValidator;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.OnActivityResultEvent;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.widget.ButtonWidget;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.InputWidget;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class NewCouponFragment extends BaseWidgetFragment {

    private InputWidget mInputWidget;

    @Bean
    CouponManager mCouponManager;

    @AfterViews
    void init() {
        setTitle("输入新兑换券");
        // The scanner is started with request code 1, and its result arrives in onEventMainThread
        // rather than in a callback here.
        addMenuItem("扫描二维码", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CaptureFragment_.intent(getActivity()).startForResult(1);
                return false;
            }
        });
        createView();
    }

    void createView() {
        // mInputWidget is kept so that the click handler and the scan result handler read and set
        // the same field. NotEmptyValidator makes validate() fail when the code is empty.
        addWidget(new GroupWidget(App.get()).addWidget(mInputWidget = new InputWidget(App.get())
                .hint("输入兑换码进行兑换").inputtype(InputType.TYPE_CLASS_NUMBER).validator(new NotEmptyValidator(App.get())))
                        );
        addWidget(new ButtonWidget(App.get()).paddingVertical(Res.getDimensionPixelSize(R.dimen.view_margin_vertical))
                .text("领取").click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validate())
                            validateCoupon(mInputWidget.getText());
                    }
                }));
    }

    @Background
    protected void validateCoupon(CharSequence couponNo) {
        try {
            showLoadingDialog();
            mCouponManager.redeemCoupon(couponNo);
            exchangeSuccess();
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @UiThread
    protected void exchangeSuccess() {
        finish();
    }

    @UiThread
    protected void showCouponInfo(CouponInfo couponInfo, CharSequence couponNo) {
        if (couponInfo != null) {
            CouponDetailFragment_.builder().couponId(couponInfo.couponItemId).build()
                    .showAsActivity();
        }
    }

    public void onEventMainThread(OnActivityResultEvent event) {
        // Only the result code is checked, so any OK result with a scan_result extra replaces the
        // input text.
        if (event.getResultCode() == Activity.RESULT_OK) {
            String scanResult = (String) event.getData()
                    .getStringExtra("scan_result");
            mInputWidget.text(scanResult);
        }
    }
}
