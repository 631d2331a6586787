/*
 * Coupon list on BaseCardListFragment with two modes, chosen by isSelectCoupon. In select mode,
 * taps toggle a coupon's selection in CouponManager, and a done item posts
 * SelectCouponUpdatedEvent and closes the page. Both modes load coupons by offset, show an empty
 * view and a footer, and offer a bottom button that opens the new-coupon page. After an
 * ExchangeCouponSuccessEvent the list is emptied and reloaded from the first page.
 */
package com.jalralor.snacks.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.ConponListAdapter;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.event.ExchangeCouponSuccessEvent;
import com.jalralor.snacks.event.SelectCouponUpdatedEvent;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.view.CouponView_;
import com.jalralor.snacks.view.EmptyView_;
import com.jalralor.snacks.view.widget.FootEmptyView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class CouponListFragment extends BaseCardListFragment<CouponInfo> {
    @Bean
    CouponManager mCouponManager;

    @FragmentArg
    boolean isSelectCoupon;

    @AfterViews
    void init() {
        if (isSelectCoupon) {
            setTitle("选择兑换券");
            addMenuItem("选好了", new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    EventBusUtils.post(new SelectCouponUpdatedEvent());
                    finish();
                    return false;
                }
            });
        } else {
            setTitle("我的兑换券");
        }
        mListView.setBackgroundDrawable(null);
        // The divider and selector are fully transparent, so rows show no separator line and no
        // press highlight.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        mListView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        mListView.setEmptyView(EmptyView_.build(App.get()).image(R.drawable.no_exchange).text("啊哦～没有兑换券"));
        mListView.addFooterView(FootEmptyView_.build(App.get()));
        initBtn();
    }

    private void initBtn() {
        // The bottom button from the base layout is shown and labelled only in this list.
        bottomBtn.setVisibility(View.VISIBLE);
        bottomBtn.setText("+兑换");
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewCouponFragment_.builder().build().showAsActivity(CouponListFragment.this);
            }
        });
    }

    @Override
    protected Collection<CouponInfo> onLoadData(int start) throws IOException {

        // start comes from the base class as the number of coupons already shown; the mode flag is
        // passed along with it.
        return mCouponManager.getCouponList(start, isSelectCoupon);
    }

    @Override
    protected ArrayAdapter<CouponInfo> onCreateAdapter() {
        return new ConponListAdapter(CouponView_.class, isSelectCoupon);
    }

    @Override
    protected void onItemClicked(CouponInfo clickedItem) {
        if (isSelectCoupon) {
            // A selected coupon is deselected. An unselected one is selected only if selectCoupon
            // returns true, and the rows are redrawn only when the selection changed.
            if (mCouponManager.isCouponSelected(clickedItem.couponItemId)) {
                mCouponManager.deselectCoupon(clickedItem);
                mAdapter.notifyDataSetChanged();
            } else if (mCouponManager.selectCoupon(clickedItem)) {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void onEventMainThread(ExchangeCouponSuccessEvent event) throws IOException {
        // Clearing first sets the adapter count to 0, so the reloaded page counts as a first load
        // and later load-more offsets start from it.
        mAdapter.clear();
        // restartLoader: initLoader would hand back the first page already loaded before the new one.
        getLoaderManager().restartLoader(0, null, this).forceLoad();
    }

}
