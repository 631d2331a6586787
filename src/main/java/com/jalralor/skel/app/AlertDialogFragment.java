package com.jalralor.skel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalralor.skel.res.Res;

/**
 * An alert dialog (title, message or item list, positive and negative buttons) built with
 * {@link Builder}. {@link #show()} shows it on the activity in front; when that activity is no
 * FragmentActivity the same dialog is shown on it directly.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private CharSequence mTitle;
    private CharSequence mMessage;
    private String[] mItems;
    private DialogInterface.OnClickListener mItemsListener;
    private CharSequence mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;

    /**
     * Set when the dialog is shown without a FragmentManager, see {@link #show()}.
     */
    private Dialog mPlainDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated from saved state (a rotation, a restored process), it has lost its texts and
        // listeners, which can't be saved: it closes instead of showing an empty dialog.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(getActivity());
    }

    private Dialog buildDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        if (mMessage != null) {
            builder.setMessage(mMessage);
        }
        if (mItems != null) {
            builder.setItems(mItems, mItemsListener);
        }
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        }
        return builder.create();
    }

    @Override
    public void show() {
        Activity activity = BaseActivity.ActivityStackControlUtil.getCurrentActivity();
        if (activity instanceof FragmentActivity) {
            show(activity);
        } else if (activity != null) {
            mPlainDialog = buildDialog(activity);
            mPlainDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mPlainDialog != null) {
            mPlainDialog.dismiss();
            mPlainDialog = null;
        } else {
            super.dismiss();
        }
    }

    public static class Builder {

        private final AlertDialogFragment mFragment = new AlertDialogFragment();

        public Builder setTitle(CharSequence title) {
            mFragment.mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mFragment.mMessage = message;
            return this;
        }

        public Builder setMessage(int messageResId) {
            return setMessage(Res.getString(messageResId));
        }

        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            mFragment.mItems = items;
            mFragment.mItemsListener = listener;
            return this;
        }

        /**
         * A null listener just closes the dialog.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mFragment.mPositiveText = text;
            mFragment.mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(Res.getString(textResId), listener);
        }

        /**
         * A null listener just closes the dialog.
         */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mFragment.mNegativeText = text;
            mFragment.mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(Res.getString(textResId), listener);
        }

        public AlertDialogFragment create() {
            return mFragment;
        }
    }
}
