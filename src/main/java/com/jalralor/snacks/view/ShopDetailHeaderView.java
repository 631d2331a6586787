/*
 * Header for a shop detail screen that fills in its banner, name, open or closed icon, opening
 * hours and average spend from a ShopInfo. The children are @ViewById fields bound when the view
 * is built, so setShopInfo must be called after that. setShopInfo returns this so that calls can
 * be chained.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.utils.StringUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_shop_detail_header)
public class ShopDetailHeaderView extends RelativeLayout {

    @ViewById(R.id.shop_banner)
    ImageView mShopBanner;

    @ViewById(R.id.shop_name)
    TextView mShopName;

    @ViewById(R.id.shop_open_indicator)
    ImageView mShopOpenIndicator;

    @ViewById(R.id.shop_open_time)
    TextView mShopOpenTime;

    @ViewById(R.id.shop_price)
    TextView mShopPrice;

    public ShopDetailHeaderView(Context context) {
        super(context);
    }

    public ShopDetailHeaderView setShopInfo(ShopInfo shopInfo) {
        ImageLoaderUtils.displayImage(shopInfo.bannerImage, mShopBanner);
        mShopName.setText(shopInfo.shopName);

        // isShopping chooses only between the open and the closed large icon; there is no third
        // state.
        if (shopInfo.isShopping) {
            mShopOpenIndicator.setImageResource(R.drawable.ic_restaurant_open_big);
        } else {
            mShopOpenIndicator.setImageResource(R.drawable.ic_restaurant_close_big);
        }

        // The hours row is hidden entirely when shoppingTime is empty; otherwise the time is shown
        // after a fixed label.
        if (StringUtils.isNotEmpty(shopInfo.shoppingTime)) {
            mShopOpenTime.setText("营业时间 " + shopInfo.shoppingTime);
            mShopOpenTime.setVisibility(View.VISIBLE);
        } else {
            mShopOpenTime.setVisibility(View.GONE);
        }

        // A zero or negative perCapita hides the price row; a positive value is shown, as
        // String.valueOf renders it, after a fixed label.
        if (shopInfo.perCapita > 0) {
            mShopPrice.setText("人均消费 " + String.valueOf(shopInfo.perCapita));
            mShopPrice.setVisibility(View.VISIBLE);
        } else {
            mShopPrice.setVisibility(View.GONE);
        }

        return this;
    }
}
