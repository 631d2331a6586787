/*
 * Loads the user's coupons on a background thread and lists each one as a selectable row. Each
 * row's checked state is read from CouponManager when built and written back on each toggle, so
 * closing the screen leaves the choices in the manager. init starts the load and shows the
 * spinner, and getCouponList fetches the list and hands it to showCouponList on the UI thread.
 * showCouponList builds the rows plus a done button, or an empty view when nothing came back. A
 * menu action opens NewCouponActivity_, and a successful result clears the rows and runs init
 * again to reload.
 */
package com.jalralor.snacks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.widget.CouponListItem;
import com.jalralor.snacks.widget.SelectListItem;
import com.jalralor.snacks.widget.SubmitButtonListItem;
import com.jalralor.snacks.widget.WidgetView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_widget)
public class CouponListActivity extends PinBaseActivity {

    private static final int REQUEST_CODE_NEW_COUPON = 0;

    @ViewById(R.id.empty_view_text)
    TextView mEmptyViewText;

    @ViewById(R.id.empty_view_image)
    ImageView mEmptyViewImage;

    @ViewById(R.id.layout_base)
    WidgetView mLayoutBase;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @ViewById(R.id.scrollview)
    ScrollView mScrollView;

    /**
     * Holds the selection state; rows query it when built and update it on every toggle.
     */
    @Bean
    CouponManager mCouponManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.act_title_coupon_list);
    }

    @AfterViews
    protected void init() {
        getCouponList();

        // The refresh listener is empty, so pulling does not reload; the layout serves only as a
        // progress indicator driven by setRefreshing.
        ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(new int[]{0}).listener(
                new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                }).setup(mPullToRefreshLayout);

        mPullToRefreshLayout.setRefreshing(true);
    }

    @Background
    protected void getCouponList() {
        try {
            // The manager's selection rules need the per-order limits, fetched once.
            mCouponManager.initLimitRule();
            List<CouponInfo> couponInfoList = mCouponManager.getCouponList(0, true);
            showCouponList(couponInfoList);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            // setRefreshing must run on the UI thread, hence the posted Runnable; on success
            // showCouponList has already stopped the spinner, so this repeats it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @UiThread
    protected void showCouponList(List<CouponInfo> couponInfoList) {
        mPullToRefreshLayout.setRefreshing(false);

        for (final CouponInfo couponInfo : couponInfoList) {
            mLayoutBase.addItem(new SelectListItem(
                    new CouponListItem().setTitle(couponInfo.couponName).setDescription(
                            Res.getString(R.string.item_coupon_valid_through_description, couponInfo.endDate)))
                    .setSelected(mCouponManager.isCouponSelected(couponInfo.couponItemId))
                    .setOnStateChangeListener(new SelectListItem.OnStateChangeListener() {
                        @Override
                        public void onStateChanged(SelectListItem listItem, boolean isSelected) {
                            if (isSelected) {
                                // A false return from selectCoupon is reported with the coupon's
                                // limit in the toast, and the row is unchecked again so the UI
                                // matches the manager's state.
                                if (mCouponManager.selectCoupon(couponInfo) == false) {
                                    ToastUtils.showFailureToast(Res.getString(R.string.toast_coupon_limit_exceed,
                                            couponInfo.couponName, couponInfo.limit));
                                    listItem.setSelected(false);
                                }
                            } else {
                                mCouponManager.deselectCoupon(couponInfo);
                            }
                        }
                    }));
        }

        // With at least one coupon a done button is added. It only closes the screen because every
        // toggle was already applied to the manager. With zero coupons the empty image and text
        // are shown and the scroll view is hidden.
        if (couponInfoList.size() > 0) {
            mLayoutBase.addItem(new SubmitButtonListItem().setButton(R.string.item_submit_button_coupon_select_done)
                    .setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }));
            mScrollView.setVisibility(View.VISIBLE);
        } else {
            mEmptyViewImage.setImageResource(R.drawable.ic_empty_cat);
            mEmptyViewText.setText(R.string.item_coupon_empty_view_title);
            mScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coupon_menu, menu);

        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_coupon);
        View menuActionView = MenuItemCompat.getActionView(menuCouponItem);
        TextView menuText = (TextView) menuActionView.findViewById(R.id.menu_text);
        menuText.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_input_new_coupon)));

        menuCouponItem.setVisible(true);

        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NewCouponActivity_.class);
                startActivityForResult(intent, REQUEST_CODE_NEW_COUPON);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @OnActivityResult(REQUEST_CODE_NEW_COUPON)
    protected void onVerifyPhoneNumDone(int resultCode) {
        if (resultCode == RESULT_OK) {
            mLayoutBase.removeAllViews();
            init();
        }
    }
}
