/*
 * Base fragment that styles the action bar and app theme on creation. It validates every
 * CheckEditView in its layout, shows and hides a shared progress dialog from any thread, and helps
 * hide the soft keyboard when a touch lands outside an EditText.
 */
package com.jalralor.snacks.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalralor.libs.view.checkedit.CheckEditView;
import com.jalralor.skel.app.App;
import com.jalralor.skel.app.BaseFragment;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.view.dialog.CustomProgress;

public class PinBaseFragment extends BaseFragment {
    CustomProgress mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Action bar background and the App-level theme are set before super.onCreate runs.
        getActionBar().setBackgroundDrawable(Res.getDrawable(R.drawable.action_bg));

        App.get().setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

    }

    /**
     * 递归校验当前视图中的所有输入框
     */
    public boolean validate() {
        return this.rValidate(this.getView());

    }

    /**
     * Depth-first walk that stops at the first CheckEditView failing validation. It does not
     * descend into a CheckEditView. A null or plain view counts as valid, and any exception thrown
     * during the walk also yields true.
     */
    private boolean rValidate(View view) {
        try {
            if (view instanceof CheckEditView) {
                if (!((CheckEditView) view).validate()) {

                    return false;
                }
            } else if (view instanceof ViewGroup) {

                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    if (!rValidate(childView)) {

                        return false;
                    }

                }
            }

        } catch (Exception e) {

        }

        return true;

    }

    /**
     * The dialog is created lazily once and reused. Showing is posted to the UI thread so
     * background callers can use it, and a missing activity is caught and logged.
     */
    @Override
    protected void showLoadingDialog() {
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgressDialog == null && getActivity() != null) {

                        mProgressDialog = new CustomProgress(getActivity(), R.style.Custom_Progress);
                    }
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.show("", true, null);
                    }
                }
            });

            super.showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dismissLoadingDialog() {
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing() && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
            super.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null token is a no-op; HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
     */
    public void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Compares the touch point with the view's window bounds using strict comparisons, so edges
     * count as outside. With left 10 and width 100, x 50 returns false and x 110 returns true. A
     * null or non-EditText view returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
