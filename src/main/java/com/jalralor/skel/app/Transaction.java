package com.jalralor.skel.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Fluent wrapper over a support FragmentTransaction on one container of an activity:
 * {@code Transaction.begin(activity, R.id.container).replace(fragment).commit()}.
 */
public class Transaction {

    private final FragmentTransaction mTransaction;
    private final int mContainerId;

    private Transaction(FragmentActivity activity, int containerId) {
        mTransaction = activity.getSupportFragmentManager().beginTransaction();
        mContainerId = containerId;
    }

    public static Transaction begin(FragmentActivity activity, int containerId) {
        return new Transaction(activity, containerId);
    }

    /**
     * Puts {@code fragment} in the container in place of what it holds.
     */
    public Transaction replace(Fragment fragment) {
        mTransaction.replace(mContainerId, fragment);
        return this;
    }

    /**
     * Shows {@code fragment}, adding it to the container first if it is not added yet.
     */
    public Transaction show(Fragment fragment) {
        if (!fragment.isAdded()) {
            mTransaction.add(mContainerId, fragment);
        }
        mTransaction.show(fragment);
        return this;
    }

    public void commit() {
        mTransaction.commit();
    }

    public void commitAllowingStateLoss() {
        mTransaction.commitAllowingStateLoss();
    }
}
