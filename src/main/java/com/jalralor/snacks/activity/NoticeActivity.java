/*
 * Lets the user turn push reminders on or off with one switch. The switch starts from the stored
 * notifyOpen flag. Each toggle writes the new value back to the preferences and then resets this
 * device's JPush tags: the single start tag when on, an empty set when off.
 */
package com.jalralor.snacks.activity;

import android.view.LayoutInflater;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import android.widget.Switch;
import com.jalralor.snacks.pref.LocalInfoPref_;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.fragment_notify)
public class NoticeActivity extends PinBaseActivity {
    @SystemService
    LayoutInflater mLayoutInflater;

    @Pref
    LocalInfoPref_ mPref;

    @ViewById(R.id.notify_ToggleButton)
    Switch mSwitch;

    @AfterViews
    void init() {
        setTitle("提醒设置");

        // The stored state is applied before the listener is attached, so restoring it does not
        // write the preference or call setTags.
        mSwitch.setChecked(mPref.notifyOpen().get());

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPref.notifyOpen().put(isChecked);
                // setTags replaces the device's whole tag set, so sending the empty set when the
                // switch is off removes the start tag sent earlier.
                Set<String> tagSet = new HashSet<>();
                if (isChecked) {
                    tagSet.add("yexiao_start_tag");
                }
                JPushInterface.setTags(App.get(), tagSet, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String tag, Set<String> set) {

                    }
                });
            }
        });
    }
}
