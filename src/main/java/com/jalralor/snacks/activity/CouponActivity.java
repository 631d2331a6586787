/*
 * Lists the user's coupons as a stack of colored cards, with empty and error states inflated on
 * demand from ViewStubs. init turns on the refresh indicator and starts a background getList(0),
 * which asks CouponManager for coupons and hands the list to updateList, or on any exception calls
 * handleException, on the UI thread. A menu action opens NewCouponActivity_ for a result, and a
 * RESULT_OK reply runs init again to reload. mErrorView and mEmptyView cache the inflated stubs,
 * so each stub is inflated at most once.
 */
package com.jalralor.snacks.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fima.cardsui.views.CardUI;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.CouponListAdapter;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.manager.CouponManager;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.snacks.view.CouponCard;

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

@EActivity(R.layout.fragment_coupon_list)
public class CouponActivity extends PinBaseActivity {

    /**
     * Request code for NewCouponActivity_, matched by onCouponResult.
     */
    public static final int NEW_COUPON = 100;

    @ViewById(R.id.fragment_coupon_card)
    CardUI mCardUI;

    @ViewById(R.id.fragment_coupon_tip)
    LinearLayout mFragmentCouponTip;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @Bean
    CouponManager mCouponManager;

    @ViewById(R.id.fragment_coupon_empty)
    ViewStub mCouponEmpty;

    @ViewById(R.id.fragment_coupon_error)
    ViewStub mCouponError;

    View mErrorView;

    View mEmptyView;

    CouponListAdapter mCouponListAdapter;

    @AfterViews
    public void init() {
        // Only the child at index 0 is made pullable.
        ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(
                new int[]{0})
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                }).setup(mPullToRefreshLayout);
        setTitle("兑换券");
        // The indicator stays on until updateList or handleException turns it off.
        mPullToRefreshLayout.setRefreshing(true);
        getList(0);
    }

    @Background
    public void getList(int start) {
        try {
            List<CouponInfo> couponInfoList = mCouponManager
                    .getCouponList(start, false);
            updateList(couponInfoList);
        } catch (Exception e) {
            handleException();
        }
    }

    @UiThread
    void handleException() {
        mPullToRefreshLayout.setRefreshing(false);
        mCardUI.setVisibility(View.GONE);
        if (mErrorView == null) {
            // Inflation happens on the first error only; the click listener set here retries from
            // offset 0 on every later error too.
            mErrorView = mCouponError.inflate();
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getList(0);
                }
            });
        }
        // The error stub is shown while mCardUI stays hidden; a later successful load hides it.
        mCouponError.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coupon_menu, menu);

        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_coupon);

        TextView menuText = (TextView) MenuItemCompat
                .getActionView(menuCouponItem).findViewById(R.id.menu_text);
        menuText.setText(ViewUtils.getTypeFaceString(Res
                .getString(R.string.act_title_new_coupon)));
        // The click is attached to the action view's text, not the menu item, so tapping that text
        // opens NewCouponActivity_.
        menuCouponItem.setVisible(true);
        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NewCouponActivity_.class);
                startActivityForResult(intent, NEW_COUPON);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @OnActivityResult(NEW_COUPON)
    void onCouponResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // Reloading runs init again, which also sets up pull-to-refresh once more before
            // calling getList(0).
            init();
        }
    }

    @UiThread
    public void updateList(List<CouponInfo> couponInfoList) {
        mPullToRefreshLayout.setRefreshing(false);
        if (mErrorView != null) {
            // A successful load hides any earlier error view.
            mErrorView.setVisibility(View.GONE);
        }
        if (couponInfoList.size() == 0) {
            mCardUI.setVisibility(View.GONE);
            // Inflating a ViewStub works only once, so the inflated empty view is cached and
            // reused on later empty results.
            if (mEmptyView == null) {
                mEmptyView = mCouponEmpty.inflate();
            }
            // After inflation, ViewStub.setVisibility is passed on to the inflated view, so this
            // shows mEmptyView again on later empty results.
            mCouponEmpty.setVisibility(View.VISIBLE);
            TextView emptyTextView = (TextView) mEmptyView
                    .findViewById(R.id.common_empty_text);
            emptyTextView.setText(ViewUtils.getTypeFaceString(Res
                    .getString(R.string.item_coupon_empty_view_title)));
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_empty_cat, 0, 0);
        } else {
            // Before inflation, hiding the stub leaves it uninflated; after inflation, it hides
            // mEmptyView.
            mCouponEmpty.setVisibility(View.GONE);
            FontUtils.applyTo(mFragmentCouponTip);
            mFragmentCouponTip.setVisibility(View.VISIBLE);
            mCardUI.setVisibility(View.VISIBLE);
            // Old cards are removed first so a reload does not stack duplicates.
            mCardUI.clearCards();
            CouponInfo couponInfo;
            // This starting value is always overwritten, because i % 4 is always 0 to 3 for a
            // non-negative i.
            int resId = R.drawable.coupon_blue;
            for (int i = 0; i < couponInfoList.size(); i++) {
                couponInfo = couponInfoList.get(i);
                // Colors repeat every four cards: 6 coupons give blue, red, light blue, yellow,
                // blue, red.
                switch (i % 4) {
                    case 0:
                        resId = R.drawable.coupon_blue;
                        break;
                    case 1:
                        resId = R.drawable.coupon_red;
                        break;
                    case 2:
                        resId = R.drawable.coupon_blue_light;
                        break;
                    case 3:
                        resId = R.drawable.coupon_yellow;
                        break;
                }
                mCardUI.addCardToLastStack(new CouponCard(couponInfo.couponName,
                        couponInfo.endDate, resId, couponInfo.couponImage));
            }
            // All cards are added first, then the stack is redrawn once.
            mCardUI.refresh();

        }
    }
}
