/*
 * Shows one RechargeInfo as a list row. bindData copies the product name as it is and puts a fixed
 * label in front of the order number and the pay mode before showing them.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.RechargeInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_wallet_recharge)
public class WalletRechargeItemView extends LinearLayout implements ViewBinder<RechargeInfo> {

    @ViewById
    TextView name;

    @ViewById
    TextView orderNo;

    @ViewById
    TextView payType;

    public WalletRechargeItemView(Context context) {
        super(context);
    }

    @Override
    public void bindData(RechargeInfo data) {
        // The @ViewById fields are null until the layout is inflated, so bindData must run only
        // after that.
        name.setText(data.productName);
        orderNo.setText("充值订单  " + data.orderNo);
        payType.setText("支付方式  " + data.payMode);
    }

}
