/*
 * Shows the order's delivery fee with an underlined description below it. init inflates
 * widget_delivery_fee_list_item and finds both text views by hand, and setDeliveryFee formats the
 * fee into a string resource. Tapping the description opens a web page titled with the delivery
 * fee rule, at the address GeneralInfoManager returns.
 */
package com.jalralor.snacks.view.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.widget.Widget;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class OrderDeliveryFeeWidget extends Widget<OrderDeliveryFeeWidget> {

    private TextView mDeliveryFee;
    private TextView mDescription;

    @Bean
    GeneralInfoManager mGeneralInfoManager;

    public OrderDeliveryFeeWidget(Context context) {
        super(context);
        init();
    }

    private void init() {
        content(R.layout.widget_delivery_fee_list_item);
        // The views are found right after content(), not through @ViewById, so they are ready when
        // the constructor returns and setDeliveryFee works on a new widget.
        mDeliveryFee = (TextView) findViewById(R.id.fee);
        mDescription = (TextView) findViewById(R.id.description);
        SpannableString contentUnderline = new SpannableString(Res.getString(R.string.item_delivery_fee_description_link));
        // The span runs from index 0 to the text length, so the whole description is underlined.
        contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
        mDescription.setText(contentUnderline);
    }

    /**
     * Set delivery fee.
     */
    public void setDeliveryFee(double deliveryFee) {
        // The double is a format argument to the string resource, so the resource's placeholder
        // decides how the fee is shown.
        mDeliveryFee.setText(Res.getString(R.string.item_delivery_fee_description, deliveryFee));
    }

    @Click(R.id.description)
    void onDescriptionClicked(){
        WebFragment_.builder()
                .title(Res.getString(R.string.act_title_delivery_fee_rule))
                .url(mGeneralInfoManager.getDeliveryFeeDescriptionUrl())
                .build()
                .showAsActivity();
    }
}
