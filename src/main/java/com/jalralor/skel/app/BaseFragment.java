package com.jalralor.skel.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalralor.skel.event.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that owns its title, its options menu items and its loading dialog, and that can be
 * shown full screen as a screen of its own ({@link #showAsActivity()}) in
 * {@link FragmentHostActivity}. It is registered on the event bus while attached.
 */
public class BaseFragment extends Fragment {

    /**
     * Request code of {@link #showAsActivity(Fragment)}.
     */
    public static final int REQUEST_CODE_SHOW_AS_ACTIVITY = 0x5a;

    /**
     * The runtime subclass's name, not BaseFragment.
     */
    protected final String TAG = getClass().getSimpleName();

    private CharSequence mTitle;
    private boolean mTitleUpdatedToActivity = false;

    private final List<MenuItemEntry> mMenuItems = new ArrayList<MenuItemEntry>();

    private ProgressDialog mLoadingDialog;

    /**
     * Not reset in onDestroyView, so a fragment whose view is rebuilt from the back stack does not
     * get onFirstVisible again.
     */
    private boolean mFirstVisibleCalled = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach, so events can arrive while the fragment has no view.
        EventBusUtils.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActivityTitle();
        // Resumed, visible hint and not hidden must all hold; whichever of the three callbacks
        // comes last runs the check.
        if (getUserVisibleHint() && !isHidden()) {
            checkFirstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may be set before attach; isResumed is false then, so onResume runs the check
        // instead.
        if (isVisibleToUser && isResumed() && !isHidden()) {
            checkFirstVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed() && getUserVisibleHint()) {
            // onResume is not called on show or hide, so the title is reapplied here.
            updateActivityTitle();
            checkFirstVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Menu items are added once the views are bound, so they go with the views.
        mMenuItems.clear();
        // Also dismisses a dialog that was never shown, which does nothing.
        dismissLoadingDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBusUtils.unregister(this);
    }

    private void checkFirstVisible() {
        if (!mFirstVisibleCalled) {
            mFirstVisibleCalled = true;
            onFirstVisible();
        }
    }

    /**
     * Called once, the first time the fragment is resumed and visible to the user.
     */
    protected void onFirstVisible() {
    }

    /**
     * Called by the host activity when back is pressed.
     *
     * @return true if the fragment handled it and the activity must not go back.
     */
    public boolean onBackPressed() {
        return false;
    }

    // ------------------------------------------------------------------ action bar and title

    /**
     * The host activity's support action bar; null when the host is no AppCompatActivity or has
     * no action bar.
     */
    public ActionBar getActionBar() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        // mTitle changes at once; the activity's title is updated on the UI thread.
        App.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateActivityTitle();
            }
        });
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * When set, the fragment's title is shown as the host activity's title.
     */
    public void setTitleUpdatedToActivity(boolean titleUpdatedToActivity) {
        // Enabling pushes the current title at once; disabling leaves the activity's title as it
        // is.
        mTitleUpdatedToActivity = titleUpdatedToActivity;
        updateActivityTitle();
    }

    private void updateActivityTitle() {
        Activity activity = getActivity();
        // A null title never clears the activity's title.
        if (mTitleUpdatedToActivity && mTitle != null && activity != null) {
            activity.setTitle(mTitle);
        }
    }

    // ------------------------------------------------------------------ options menu

    /**
     * Adds an item, shown in the action bar, to the host's options menu. May be called from any
     * thread.
     */
    public void addMenuItem(CharSequence title, MenuItem.OnMenuItemClickListener listener) {
        final MenuItemEntry entry = new MenuItemEntry(title, listener);
        App.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Items show in the order they were added; the same title added twice shows twice.
                mMenuItems.add(entry);
                setHasOptionsMenu(true);
                Activity activity = getActivity();
                if (activity != null) {
                    // Makes the host rebuild its menu, which calls onCreateOptionsMenu with the
                    // new list.
                    activity.invalidateOptionsMenu();
                }
            }
        });
    }

    public void addMenuItemIf(boolean condition, CharSequence title,
                              MenuItem.OnMenuItemClickListener listener) {
        if (condition) {
            addMenuItem(title, listener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        for (MenuItemEntry entry : mMenuItems) {
            MenuItem item = menu.add(entry.title);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(entry.listener);
        }
    }

    private static class MenuItemEntry {
        final CharSequence title;
        final MenuItem.OnMenuItemClickListener listener;

        MenuItemEntry(CharSequence title, MenuItem.OnMenuItemClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    // ------------------------------------------------------------------ loading dialog

    /**
     * Shows a progress dialog over the host activity until {@link #dismissLoadingDialog()}. May
     * be called from any thread. A subclass that overrides this to show a dialog of its own gets
     * no second one from here.
     */
    protected void showLoadingDialog() {
        // Checked before posting, so an override that calls super also gets no dialog from here.
        if (drawsOwnLoadingDialog()) {
            return;
        }
        App.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // With no host, or a finishing one, the call is dropped, not retried.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Reused while not dismissed; repeated calls do not stack dialogs, so one dismiss
                // closes it.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new ProgressDialog(activity);
                    mLoadingDialog.setIndeterminate(true);
                    mLoadingDialog.setCanceledOnTouchOutside(false);
                }
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }
        });
    }

    /**
     * May be called from any thread, also when no dialog is showing.
     */
    protected void dismissLoadingDialog() {
        App.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // Dropped so that the next show builds a dialog on the activity current at
                    // that time.
                    mLoadingDialog = null;
                }
            }
        });
    }

    /**
     * True when a subclass below BaseFragment declares showLoadingDialog itself.
     */
    private boolean drawsOwnLoadingDialog() {
        // Walks from the runtime class up to, but not including, BaseFragment. getDeclaredMethod
        // finds only no-argument methods declared at that level, of any visibility.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("showLoadingDialog");
                return true;
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ host activity

    /**
     * Finishes the host activity. May be called from any thread.
     */
    public void finish() {
        // The activity is read on the calling thread, so it is finished even if the fragment
        // detaches before the posted call runs.
        final Activity activity = getActivity();
        if (activity != null) {
            App.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Sets the host activity's result, delivered to whoever started it for a result.
     */
    public void setActivityResult(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            // With no host the result is dropped.
            activity.setResult(resultCode);
        }
    }

    // ------------------------------------------------------------------ showing as a screen

    /**
     * Shows this fragment full screen on top of the current activity.
     */
    public void showAsActivity() {
        Activity current = BaseActivity.ActivityStackControlUtil.getCurrentActivity();
        // With no live activity the screen starts from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (current != null) {
            showAsActivity(current);
        } else {
            Intent intent = FragmentHostActivity.newIntent(App.get(), this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
        }
    }

    /**
     * Shows this fragment full screen on top of {@code activity}.
     */
    public void showAsActivity(Activity activity) {
        activity.startActivity(FragmentHostActivity.newIntent(activity, this));
    }

    /**
     * Shows this fragment full screen for a result: the requester's onActivityResult gets it with
     * {@link #REQUEST_CODE_SHOW_AS_ACTIVITY}, and, when the requester itself is shown as a screen,
     * its host posts it as an OnActivityResultEvent.
     */
    public void showAsActivity(Fragment requester) {
        // The requester must be attached, since its activity is the intent's context.
        Context context = requester.getActivity();
        requester.startActivityForResult(FragmentHostActivity.newIntent(context, this),
                REQUEST_CODE_SHOW_AS_ACTIVITY);
    }
}
