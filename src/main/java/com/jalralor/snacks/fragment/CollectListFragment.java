/*
 * A list page of ShopInfo items on BaseListFragment. It holds a CouponManager bean and sets its
 * title once views are ready.
 */
package com.jalralor.snacks.fragment;

import android.widget.ArrayAdapter;

import com.jalralor.skel.app.BaseListFragment;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.manager.CouponManager;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class CollectListFragment extends BaseListFragment<ShopInfo> {
    @Bean
    CouponManager mCouponManager;

    @AfterViews
    void init() {
        setTitle("我的收藏");
    }

    @Override
    protected Collection<ShopInfo> onLoadData() throws IOException {

        return null;
    }

    @Override
    protected ArrayAdapter<ShopInfo> onCreateAdapter() {
        return null;
    }

    @Override
    protected void onItemClicked(ShopInfo clickedItem) {
    }

}
