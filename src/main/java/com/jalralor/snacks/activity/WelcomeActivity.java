/*
 * Shows the launch page, with an optional start image and a skip countdown, then routes to the
 * next screen and finishes. After the views are bound, location tracking is activated and the app
 * config is fetched on a background thread. A successful fetch goes to updateLogo on the UI
 * thread. That method may show the start image and makes it clickable. It also starts a
 * once-per-second Handler countdown that calls jumpPage when it reaches zero. The skip button, the
 * image click and onDestroy all remove the pending tick, so the countdown cannot route a second
 * time.
 */
package com.jalralor.snacks.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.libs.amap.AMapLocationHelper;
import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.GeneralInfo;
import com.jalralor.snacks.fragment.ChooseCityFragment_;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.utils.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.act_welcome)
public class WelcomeActivity extends PinBaseActivity {
    @Pref
    LocalInfoPref_ mPref;
    @Bean
    CityManager mCityManager;
    @Bean
    GeneralInfoManager mGeneralInfoManager;
    @ViewById
    TextView timerTextView;
    @ViewById(R.id.add_image)
    ImageView addImageView;
    /**
     * Seconds left on the countdown, decremented once per tick of message 1.
     */
    public int second = 3;

    @AfterViews
    protected void showNextActivityDelayed() {
        hideActionBar();
        MobclickAgent.openActivityDurationTrack(false);
        AMapLocationHelper.getInstance(App.get()).activate();
        getAppConfig();
    }

    @Background
    public void getAppConfig() {
        try {
            GeneralInfo info = mGeneralInfoManager.getAppConfig();
            updateLogo(info);
        } catch (IOException e) {
            e.printStackTrace();
            jumpPage();
        }

    }

    @UiThread
    void updateLogo(final GeneralInfo info) {
        // The image and the timer label become visible only when startUrl is non-empty; the
        // countdown below is scheduled either way.
        if (!TextUtils.isEmpty(info.startUrl)) {
            ViewUtils.visible(addImageView,timerTextView);
            ImageLoaderUtils.displayImage(info.startUrl, addImageView);
        }
        if (info.startWebUrl != null) {
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pending ticks are dropped first so the countdown cannot call jumpPage again
                    // after this click has already routed.
                    handler.removeMessages(1);
                    jumpPage();
                    WebFragment_.builder().url(info.startWebUrl).build().showAsActivity();
                }
            });
        }
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace from 3: the first tick sets 2 and the second sets 1, each updating the
                    // label and scheduling the next tick a second later. The third tick reaches 0
                    // and routes, about three seconds after updateLogo.
                    second--;
                    if (second > 0) {
                        timerTextView.setText("跳过" + second + "s");
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        jumpPage();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @UiThread
    protected void jumpPage() {
        // The guide is checked first, then whether a city is chosen, then delivery support, which
        // decides between type 2 with the ad flag and type 3. finish() runs after every branch, so
        // this page never stays on the back stack.
        if (!mPref.guideShown().get()) {
            GuideActivity_.intent(this).start();
        } else {
            if (!mCityManager.isCurrentCitySet()){
                 /* 首次登陆选择城市 */
                ChooseCityFragment_.builder().build().showAsActivity(this);
            } else if (mCityManager.isCurrentCitySupportsDelivery()) {
                /* 该城市有外卖 */
                HomeActivity_.intent(this).type(2).shouldShowAd(true).start();
            } else {
                HomeActivity_.intent(this).type(3).start();
            }
        }
        finish();
    }

    @Click(R.id.skip_textView)
    public void toHome() {
        handler.removeMessages(1);
        jumpPage();
    }

    @Override
    protected void onDestroy() {
        // Removing the queued tick keeps jumpPage from running after the activity is destroyed.
        handler.removeMessages(1);
        super.onDestroy();
    }
}
