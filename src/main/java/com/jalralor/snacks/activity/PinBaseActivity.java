package com.jalralor.snacks.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;

import com.jalralor.skel.app.BaseActivity;
import com.jalralor.snacks.R;
import com.jalralor.snacks.view.dialog.CustomProgress;

/**
 * Base of the app's activities: the activity itself and its inflater for subclasses, hiding the
 * action bar, and a loading dialog that may be shown and closed from any thread.
 */
public class PinBaseActivity extends BaseActivity {

    protected Activity mContext = this;
    protected LayoutInflater mLayoutInflater;

    private CustomProgress mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLayoutInflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Created on first use and reused; skipped once the activity is finishing.
     */
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mProgressDialog == null) {
                    mProgressDialog = new CustomProgress(PinBaseActivity.this, R.style.Custom_Progress);
                }
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show("", true, null);
                }
            }
        });
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public void closeLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak the activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
