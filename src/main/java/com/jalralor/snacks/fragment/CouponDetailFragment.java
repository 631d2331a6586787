/*
 * Shows one coupon, chosen by the couponId argument. loadData fetches it in the background and
 * shows it in the coupon view. It also adds a claim menu item only while the coupon has not been
 * collected. Tapping that item runs redeemCoupon, also in the background, which closes the page
 * after a successful redeem.
 */
package com.jalralor.snacks.fragment;

import android.view.MenuItem;

import com.jalralor.skel.app.BaseFragment;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.CouponView;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_coupon_detail)
public class CouponDetailFragment extends BaseFragment {

    @Bean
    CouponManager mCouponManager;

    @FragmentArg
    long couponId;
    @ViewById(R.id.coupon_view)
    CouponView mCouponView;

    @AfterViews
    void init() {
        setTitle("兑换券详情");
        loadData();
    }

    @Background
    void loadData() {
        try {
            showLoadingDialog();
            // If the fetch throws IOException, neither the menu item nor the view is set, and a
            // failure toast appears instead.
            final CouponInfo info = mCouponManager.getCouponById(couponId);
            addMenuItemIf(!info.hasCollected(), "领取", new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    redeemCoupon(info.code);
                    return true;
                }
            });
            mCouponView.setData(info,false);
        } catch (IOException e) {
            ToastUtils.showFailureToast("兑换券加载失败");
        } finally {
            dismissLoadingDialog();
        }
    }

    @Background
    protected void redeemCoupon(CharSequence code) {
        try {
            showLoadingDialog();
            mCouponManager.redeemCoupon(code);
            // finish is reached only when redeemCoupon returns normally; any exception goes to
            // ExceptionUtils and the page stays open.
            finish();
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }
}
