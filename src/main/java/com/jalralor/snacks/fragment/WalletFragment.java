/*
 * Shows the wallet balance in a list header above a single page of Recharge options loaded from
 * FinanceManager. Tapping an option opens WalletRechargeFragment_ with that item, and a menu entry
 * opens the wallet explanation page in WebFragment_. The balance text is rebuilt from UserManager
 * whenever UserProfileUpdatedEvent arrives.
 */
package com.jalralor.snacks.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.entity.Recharge;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.manager.FinanceManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.view.WalletHeadView;
import com.jalralor.snacks.view.WalletHeadView_;
import com.jalralor.snacks.view.item.RechargeItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class WalletFragment extends BaseCardListFragment<Recharge> {
    @Bean
    FinanceManager mFinanceManager;
    @Bean
    UserManager mUserManager;
    @Bean
    GeneralInfoManager mGeneralInfoManager;

    WalletHeadView mWalletHeadView;


    @AfterViews
    void init() {
        setTitle("钱包");
        // onLoadData ignores its start argument and returns the whole recharge list, matching this
        // one-page setting.
        setIsOnePage(true);
        addMenuItem("钱包说明", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                WebFragment_.builder()
                        .title("钱包说明")
                        .url(mGeneralInfoManager.getWalletUrl())
                        .build().showAsActivity();
                return false;
            }
        });

        mListView.setBackgroundDrawable(null);
        // ColorDrawable(0) is fully transparent, so rows get no visible divider or selector
        // highlight.
        mListView.setDivider(new ColorDrawable(0));
        mListView.setSelector(new ColorDrawable(0));
        mListView.addHeaderView(mWalletHeadView = WalletHeadView_
                .build(App.get())
                .remainMoney(String.format("%.2f", mUserManager.getUserWalletAmount())));
    }

    @Override
    protected Collection<Recharge> onLoadData(int start) throws IOException {
        return mFinanceManager.getRechargeList();
    }

    @Override
    protected ArrayAdapter<Recharge> onCreateAdapter() {
        return new ViewBinderAdapter<Recharge>(RechargeItemView_.class);
    }

    @Override
    protected void onItemClicked(Recharge clickedItem) {
        WalletRechargeFragment_.builder()
                .rechargeInfo(clickedItem)
                .build()
                .showAsActivity();
    }

    @Override
    public void onEventMainThread(UserProfileUpdatedEvent event) {
        mWalletHeadView.remainMoney(String.format("%.2f", mUserManager.getUserWalletAmount()));
    }
}
