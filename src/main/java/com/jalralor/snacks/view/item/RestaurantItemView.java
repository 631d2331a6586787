/*
 * Shows one shop: an open or closed icon, banner image, name, distance, opening time and district,
 * all from a ShopInfo. m2km turns the distance in metres into display text.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.utils.ImageLoaderUtils;

import java.math.BigDecimal;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_shop)
public class RestaurantItemView extends RelativeLayout implements ViewBinder<ShopInfo> {

    @ViewById(R.id.itemShopOpenImageView)
    ImageView mShopOpenImage;

    @ViewById(R.id.itemShopImageView)
    ImageView mShopImage;

    @ViewById(R.id.itemShopName)
    TextView mShopName;

    @ViewById(R.id.itemShopDistance)
    TextView mShopDistance;

    @ViewById(R.id.itemShopTime)
    TextView mShopTime;

    @ViewById(R.id.itemShopAddress)
    TextView mShopAddress;

    public RestaurantItemView(Context context) {
        super(context);
    }

    public RestaurantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestaurantItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindData(ShopInfo shopInfo) {
        // isShopping alone picks the icon, so every bind sets one of the two and a recycled row
        // never keeps the old one.
        if (shopInfo.isShopping)
            mShopOpenImage.setImageResource(R.drawable.ic_restaurant_open);
        else mShopOpenImage.setImageResource(R.drawable.ic_restaurant_close);

        ImageLoaderUtils.displayImage(shopInfo.bannerImage, mShopImage, R.drawable.out_loading_image_list);
        mShopName.setText(shopInfo.shopName);
        mShopDistance.setText("距离 " + m2km(shopInfo.distance));
        mShopTime.setText(shopInfo.shoppingTime);
        mShopAddress.setText(shopInfo.districtName);
    }

    /**
     * Divides by 1000 to one decimal place with rounding mode 0, which is ROUND_UP (away from
     * zero); a result of at least 1 prints as kilometres, otherwise the raw metres print. For
     * example, 1234 gives 1.3, shown as "1.3Km"; 850 gives 0.9, shown as "850.0m"; and 950 rounds
     * up to 1.0, shown as "1.0Km".
     */
    private String m2km(double m) {
        BigDecimal distance = new BigDecimal(m);
        BigDecimal kilo = new BigDecimal(1000);
        float returnValue = distance.divide(kilo, 1, 0).floatValue();

        return returnValue >= 1 ? returnValue + "Km" : m + "m";
    }
}
