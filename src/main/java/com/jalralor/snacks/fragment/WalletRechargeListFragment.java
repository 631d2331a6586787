/*
 * Lists the user's recharge records page by page. BaseCardListFragment calls onLoadData with a
 * start offset, FinanceManager fetches that page, and ViewBinderAdapter binds each RechargeInfo to
 * a WalletRechargeItemView_. When there are no rows, an empty view with its own text and image
 * takes the list's place.
 */
package com.jalralor.snacks.fragment;

import android.widget.ArrayAdapter;

import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.RechargeInfo;
import com.jalralor.snacks.manager.FinanceManager;
import com.jalralor.snacks.view.EmptyView_;
import com.jalralor.snacks.view.item.WalletRechargeItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class WalletRechargeListFragment extends BaseCardListFragment<RechargeInfo> {

    @Bean
    FinanceManager mFinanceManager;

    @AfterViews
    void init() {

        setTitle("充值纪录");
        mListView.setEmptyView(EmptyView_.build(App.get()).text("没有充值纪录").image(R.drawable.wallet_record_empty));

    }

    @Override
    protected void onItemClicked(RechargeInfo clickedItem) {

    }

    @Override
    protected Collection<RechargeInfo> onLoadData(int start) throws IOException {

        return mFinanceManager.getRechargeInfoList(start);
    }

    @Override
    protected ArrayAdapter<RechargeInfo> onCreateAdapter() {

        return new ViewBinderAdapter<>(WalletRechargeItemView_.class);

    }

}
