/*
 * Drawer menu that hides the action bar, shows the current city's name and hides the online-order
 * item when that city has no delivery. Each of the three clickable items posts an
 * OnDrawerSelectEvent carrying the clicked view's id and then closes the drawer.
 */
package com.jalralor.snacks.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.OnDrawerSelectEvent;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.utils.SpanUtils;
import com.jalralor.utils.TopAlignedImageSpan;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_drawer)
public class DrawerFragment extends PinBaseFragment {

    @Bean
    CityManager mCityManager;

    @ViewById(R.id.item_choose_city)
    TextView mItemChooseCity;
    @ViewById(R.id.item_order_online)
    TextView mItemOrderOnline;

    @AfterViews
    void init() {
        getActionBar().hide();
        mItemChooseCity.setText(mCityManager.getCurrentCityName());
        if (!mCityManager.isCurrentCitySupportsDelivery()) {
            ViewUtils.gone(mItemOrderOnline);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("我的");
        ssb.append(SpanUtils.applySpan("", new TopAlignedImageSpan(App.get(), R.drawable.ic_new_message)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the app font to the whole inflated view tree before the annotated views are
        // initialised.
        FontUtils.applyTo(view);
    }

    @Click({ R.id.item_order_online, R.id.item_order, R.id.item_choose_city })
    void onDrawerItemClicked(View view) {
        // Subscribers decide what to do from the view id alone. The drawer closes right after
        // posting.
        EventBusUtils.post(new OnDrawerSelectEvent(view.getId()));
        finish();
    }
}
