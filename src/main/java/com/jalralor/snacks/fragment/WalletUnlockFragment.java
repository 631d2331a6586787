/*
 * A dialog-style card pinned just under the action bar that offers two actions. "Find password"
 * closes the host activity and opens phone validation with ValidateInfo(4), and cancel only closes
 * the host activity. onStart resizes and repositions the dialog window every time it becomes
 * visible.
 */
package com.jalralor.snacks.fragment;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ValidateInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.frag_wallet_unlock)
public class WalletUnlockFragment extends CardFragment {

    @Click(R.id.wallet_unlock_findpass)
    void findPass() {
        // The host activity is closed before validation is launched, and showAsActivity is given
        // this fragment.
        getActivity().finish();
        ValidatePhoneFragment_.builder().info(new ValidateInfo(4)).build().showAsActivity(this);
    }

    @Click(R.id.wallet_unlock_cancelfindpass)
    void cancelFindPass() {
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The attributes are edited as a copy and applied with setAttributes below, so the changes
        // take effect only after that call.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With Gravity.TOP, a y offset of actionbar_height puts the dialog's top edge just below
        // an action bar of that height.
        int actionbar = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        layoutParams.horizontalMargin = 0;
        layoutParams.y = actionbar;
        layoutParams.gravity = Gravity.TOP;
        // The same animation style is set on both the dialog window and the host activity's
        // window.
        getDialog().getWindow().setWindowAnimations(R.style.PopupAnimation2);
        getActivity().getWindow().setWindowAnimations(R.style.PopupAnimation2);
        getDialog().getWindow().setAttributes(layoutParams);
        // Clearing the window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(null);
    }
}
