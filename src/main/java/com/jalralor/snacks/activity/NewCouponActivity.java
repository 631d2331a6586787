/*
 * Lets the user type or scan a coupon code, look the coupon up and redeem it. AndroidAnnotations
 * sets the layout and binds views, and generateItems then builds a form of a required code field
 * and a query button. A valid query runs validateCoupon in the background; a found coupon is shown
 * by showCouponInfo as a row with a redeem button, inserted before the query button. Redeeming
 * calls the manager, sets RESULT_OK and closes the activity. A menu action opens a barcode
 * scanner, and its result fills the code field and starts the same lookup.
 */
package com.jalralor.snacks.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.view.CheckEditView;
import com.jalralor.snacks.widget.CouponListItem;
import com.jalralor.snacks.widget.HorizontalListItem;
import com.jalralor.snacks.widget.ListItem;
import com.jalralor.snacks.widget.SubmitButtonListItem;
import com.jalralor.snacks.widget.WidgetView;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@EActivity(R.layout.act_widget)
public class NewCouponActivity extends PinBaseActivity {

    @ViewById(R.id.layout_base)
    WidgetView mLayoutBase;
    /**
     * Input row for the code; the scan result is also written into it.
     */
    ListItem mCodeListItem;
    /**
     * Used as the anchor for inserting the coupon row before it.
     */
    ListItem mSubmitButton;
    /**
     * Null until a coupon is first found, then reused for later lookups.
     */
    ListItem mCouponListItem;
    @Bean
    CouponManager mCouponManager;
    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.act_title_new_coupon);
    }

    @AfterViews
    protected void generateItems() {
        // The refresh listener does nothing, so the layout serves only as a progress indicator
        // while lookups and redemptions run.
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(0)
                .listener(new uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                })
                .setup(mPullToRefreshLayout);
        // The not-empty validator makes mLayoutBase.validate fail on an empty code, which blocks
        // the lookup.
        mCodeListItem = mLayoutBase.addItem(new HorizontalListItem()
                .setDescriptionHint(R.string.item_coupon_description_hint)
                .setDescriptionEditable(true)
                .setDescriptionValidator(new CheckEditView.NotEmptyValidator(R.string.item_coupon_description_warning)));
        mSubmitButton = mLayoutBase.addItem(new SubmitButtonListItem()
                .setButton(R.string.item_submit_button_query)
                .setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup runs only when every validator in the form passes.
                        if (mLayoutBase.validate()) {
                            validateCoupon(mCodeListItem.getDescription());
                        }
                    }
                }));
    }

    @Background
    protected void validateCoupon(final CharSequence code) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                }
            });
            // The lookup result is handed to the UI thread together with the code, which the
            // redeem button later reuses.
            CouponInfo couponInfo = mCouponManager.getCouponByCode(code);
            showCouponInfo(couponInfo, code);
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
    protected void showCouponInfo(CouponInfo couponInfo, final CharSequence code) {
        // A null result adds no row and leaves any row from an earlier lookup unchanged.
        if (couponInfo != null) {
            // The row is created only once, so repeated lookups update one row and do not add
            // more.
            if (mCouponListItem == null) {
                mCouponListItem = mLayoutBase.addItemBefore(mSubmitButton, new CouponListItem());
            }
            mCouponListItem.setTitle(couponInfo.couponName)
                    .setDescription(Res.getString(R.string.item_coupon_valid_through_description, couponInfo.endDate))
                    .setButton(R.string.item_coupon_button_redeem)
                    .setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redeemCoupon(code);
                        }
                    });
        }
    }

    @Background
    protected void redeemCoupon(final CharSequence code) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                }
            });
            mCouponManager.redeemCoupon(code);
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coupon_menu, menu);
        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_coupon);
        View actionView = MenuItemCompat.getActionView(menuCouponItem);
        TextView tv = (TextView) actionView.findViewById(R.id.menu_text);
        tv.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_coupon_capture)));
        menuCouponItem.setVisible(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner is started for a result with request code 0, which onActivityResult
                // does not check.
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return is handled; any other result leaves the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            // The scanned text is read from the scan_result extra, shown in the code field and
            // looked up straight away, without running the form's validators.
            String result = data.getStringExtra("scan_result");
            mCodeListItem.setDescription(result);
            validateCoupon(result);
        }
    }
}
