/*
 * Shows one page of a guide, choosing the image from the page fragment argument.
 */
package com.jalralor.snacks.fragment;

import android.widget.ImageView;

import com.jalralor.snacks.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_guide)
public class GuideFragment extends PinBaseFragment {

    @FragmentArg
    int page;

    @ViewById(R.id.item_guide_tip)
    ImageView mItemGuideTip;

    /**
     * page indexes this array directly, so it must be 0, 1 or 2; any other value throws when init
     * runs.
     */
    private static final int[] sGuideList = {
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3};

    @AfterViews
    protected void init() {
        mItemGuideTip.setImageResource(sGuideList[page]);
    }


}
