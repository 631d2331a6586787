/*
 * Shows one WalletUseInfo as a list row. The amount is written as plain text, and the order
 * number, creation time and act type each follow a fixed label.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.WalletUseInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_wallet_use)
public class WalletUseItemView extends LinearLayout implements ViewBinder<WalletUseInfo> {

    @ViewById
    TextView amount;

    @ViewById
    TextView orderNo;

    @ViewById
    TextView time;

    @ViewById
    TextView reason;

    public WalletUseItemView(Context context) {
        super(context);
    }

    @Override
    public void bindData(WalletUseInfo data) {
        // String.valueOf turns the amount into text first, so a numeric amount is never taken by
        // setText as a resource id.
        amount.setText(String.valueOf(data.amount));
        orderNo.setText("订单号 " + data.orderNo);
        time.setText("发生时间 " + data.createOn);
        reason.setText("原因 " + data.actType);
    }

}
