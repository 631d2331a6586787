/*
 * Lists the user's wallet spending records page by page. BaseCardListFragment asks onLoadData for
 * each page by start offset, FinanceManager returns WalletUseInfo items, and ViewBinderAdapter
 * binds each to a WalletUseItemView_. An empty view with its own text and image stands in when
 * there are no rows.
 */
package com.jalralor.snacks.fragment;

import android.widget.ArrayAdapter;

import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.WalletUseInfo;
import com.jalralor.snacks.manager.FinanceManager;
import com.jalralor.snacks.view.EmptyView_;
import com.jalralor.snacks.view.item.WalletUseItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class WalletUseListFragment extends BaseCardListFragment<WalletUseInfo> {

    @Bean
    FinanceManager mFinanceManager;

    @AfterViews
    void init() {

        setTitle("钱包使用纪录");
        mListView.setEmptyView(EmptyView_.build(App.get()).text("没有使用钱包纪录").image(R.drawable.wallet_use_empty));

    }

    @Override
    protected void onItemClicked(WalletUseInfo clickedItem) {

    }

    @Override
    protected Collection onLoadData(int start) throws IOException {

        return mFinanceManager.getWalletUseInfoList(start);
    }

    @Override
    protected ArrayAdapter onCreateAdapter() {
        return new ViewBinderAdapter<>(WalletUseItemView_.class);
    }

}
