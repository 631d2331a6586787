/*
 * An otherwise empty view group whose only content is the foot_empty_view layout, attached through
 * the EViewGroup annotation.
 */
package com.jalralor.snacks.view.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalralor.snacks.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.foot_empty_view)
public class FootEmptyView extends LinearLayout {

    public FootEmptyView(Context context) {
        super(context);
    }

}
