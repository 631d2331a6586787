/*
 * Wallet header that shows the remaining balance and opens the recharge history or spending
 * history screen when the matching button is tapped. Once its layout's views are bound, init
 * applies the custom font to the whole header.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.utils.FontUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.WalletRechargeListFragment_;
import com.jalralor.snacks.fragment.WalletUseListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.wallet_headview)
public class WalletHeadView extends LinearLayout {
    /**
     * No id is given, so the field name itself is used as the view id in the layout.
     */
    @ViewById
    TextView wallet_remain_money;

    public WalletHeadView(Context context) {
        super(context);
    }

    public WalletHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    void init() {
        FontUtils.applyTo(this);
    }

    public WalletHeadView remainMoney(String money) {
        // Shows the string exactly as given, with no number formatting; the views must already be
        // bound, or the field is still null.
        wallet_remain_money.setText(money);
        return this;
    }

    @Click(R.id.toRecharge)
    void toRechargeInfoList() {
        // Each tap builds a new fragment and shows it as its own activity.
        WalletRechargeListFragment_.builder().build().showAsActivity();
    }

    @Click(R.id.toUse)
    void toUserWalletList() {
        WalletUseListFragment_.builder().build().showAsActivity();
    }
}
