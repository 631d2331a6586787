/*
 * Shows a full-screen menu over a background bitmap passed in by the caller. It fills the current
 * city name and hides the online-order item when that city has no delivery. A tapped item is
 * posted as an OnDrawerSelectEvent carrying the view id, and then the screen closes. While open it
 * stays registered on the event bus, so a BlurBgEvent can replace the background.
 */
package com.jalralor.snacks.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.BlurBgEvent;
import com.jalralor.snacks.event.OnDrawerSelectEvent;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.utils.SpanUtils;
import com.jalralor.utils.TopAlignedImageSpan;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Activity bound to the frag_drawer layout; its views are bound before init runs.
 */
@EActivity(R.layout.frag_drawer)
public class DrawerActivity extends Activity {

    @ViewById(R.id.item_choose_city)
    TextView mItemChooseCity;
    @ViewById(R.id.item_order_online)
    TextView mItemOrderOnline;
    @ViewById
    ImageView bgImageView;

    @Bean
    CityManager mCityManager;

    /**
     * Background image supplied through the launching intent.
     */
    @Extra
    Bitmap bgBitmap;

    @ViewById
    FrameLayout rootView;

    @AfterViews
    void init() {
        // Shows the caller's bitmap first; a later BlurBgEvent can replace it.
        bgImageView.setImageBitmap(bgBitmap);

        mItemChooseCity.setText(mCityManager.getCurrentCityName());
        // The online-order entry is removed when the current city does not support delivery.
        if (!mCityManager.isCurrentCitySupportsDelivery()) {
            ViewUtils.gone(mItemOrderOnline);
        }
        SpannableStringBuilder editable = new SpannableStringBuilder();
        editable.append("我的");
        editable.append(SpanUtils.applySpan("", new TopAlignedImageSpan(App.get(), R.drawable.ic_new_message)));
        FontUtils.applyTo(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive for the whole
        // life of the activity.
        EventBusUtils.register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Drops the bitmap reference from the ImageView as the activity is torn down.
        if (bgImageView != null) {
            bgImageView.setImageBitmap(null);
        }
    }

    @Click({R.id.item_choose_city, R.id.item_order_take, R.id.item_order_online, R.id.item_home})
    void onDrawerItemClicked(View view) {
        // The receiver tells the items apart by the clicked view's id.
        EventBusUtils.post(new OnDrawerSelectEvent(view.getId()));
        finish();
    }

    @Click(R.id.cacel_order_imageView)
    void finishView(){
        finish();
    }
    /**
     * Receives blurred backgrounds from the event bus on the main thread and swaps the displayed
     * image.
     */
    public void onEventMainThread(BlurBgEvent e) {
        bgImageView.setImageBitmap(e.bitmap);
    }
}
