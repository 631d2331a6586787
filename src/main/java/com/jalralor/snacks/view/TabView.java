/*
 * Tab item with a name text and a tip image whose visibility can be toggled. name and tip return
 * this, so calls chain, as in name("x").tip(true). init runs once the subclass has bound both
 * fields and applies FontUtils and ViewUtils.setEventAware to the whole tab.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.tab_view)
public class TabView extends RelativeLayout {
    @ViewById(R.id.tabname_textView)
    TextView tabName;
    @ViewById(R.id.tip_imageView)
    ImageView tipView;
    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after tabName and tipView are assigned, so it sees the complete view tree.
     */
    @AfterViews
    void init(){
        FontUtils.applyTo(this);
        ViewUtils.setEventAware(this);
    }
    public TabView name(String name){
        tabName.setText(name);
        return this;
    }
    public TabView tip(boolean flag){
        // true makes the tip visible; false uses GONE, so the tip takes no layout space instead of
        // only being hidden.
        if(flag){
            tipView.setVisibility(VISIBLE);
        }else{
            tipView.setVisibility(GONE);
        }
        return this;
    }
}
