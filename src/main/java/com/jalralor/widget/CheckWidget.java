/*
 * Places another widget beside a CheckBox and makes the whole row act as a checkbox. Tapping
 * anywhere toggles it, and the Checkable methods delegate to the CheckBox. Every change in checked
 * state, whether from a tap, toggle, setChecked or defaultCheck, reaches the single OnCheckChange
 * listener registered with onCheckChange.
 */
package com.jalralor.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

public class CheckWidget extends Widget<CheckWidget> implements Checkable {

    private CheckBox mCheck;
    private OnCheckChange mLisner;

    public CheckWidget(Context context, Widget wrappedWidget) {
        super(context);
        init(context, wrappedWidget);
    }

    private void init(Context context, Widget wrappedWidget) {
        content(R.layout.widget_check);

        FrameLayout childLayoutBase = (FrameLayout) findViewById(R.id.child_widget_base);

        mCheck = (CheckBox) findViewById(R.id.check);
        // Forwards the state only when a listener is set, so changes made before onCheckChange is
        // called are not reported.
        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mLisner) {
                    mLisner.onCheckChange(isChecked);
                }
            }
        });


        // noDivider() is applied to the wrapped widget, and its result is what goes into the child
        // frame.
        childLayoutBase.addView(wrappedWidget.noDivider());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        mCheck.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheck.isChecked();
    }

    @Override
    public void toggle() {
        mCheck.toggle();
    }

    @Override
    public CheckWidget tag(Object tag) {
        mCheck.setTag(tag);
        return this;
    }

    public CheckWidget onCheckChange(OnCheckChange mLisner) {
        this.mLisner = mLisner;
        return this;
    }

    public CheckWidget defaultCheck() {
        mCheck.setChecked(true);
        return this;
    }

    public interface OnCheckChange {

        void onCheckChange(boolean isChecked);
    }
}
