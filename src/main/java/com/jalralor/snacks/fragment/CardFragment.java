package com.jalralor.snacks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.jalralor.skel.app.App;
import com.jalralor.skel.app.BaseDialogFragment;
import com.jalralor.snacks.R;

/**
 * A card that slides over the bottom of the screen (the cart, the payment choices). show() opens
 * it in a see-through screen of its own, {@link CardActivity}, so the card and that screen are one:
 * finishing the card's activity, dismiss(), back or a touch outside all close the card and go back
 * to the screen below.
 */
public class CardFragment extends BaseDialogFragment {

    /**
     * Opens the card over the screen in front.
     */
    @Override
    public void show() {
        // Only the card's class name and arguments travel in the Intent. CardActivity builds a new
        // instance, so state kept in this object's fields is not carried over.
        Intent intent = CardActivity.newIntent(App.get(), this);
        // Started from the application context, so it needs a new task flag; it still lands on
        // top of the app's own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().startActivity(intent);
    }

    /**
     * Closes the card and its screen at once, so a dialog shown right after goes to the screen
     * below.
     */
    @Override
    public void dismiss() {
        // The host is finished as well, so no empty see-through screen stays over the app.
        super.dismiss();
        finishHost();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also reached when the activity is being recreated; the card comes back with it then.
        Activity activity = getActivity();
        if (activity != null && !activity.isChangingConfigurations()) {
            finishHost();
        }
    }

    private void finishHost() {
        Activity activity = getActivity();
        // When shown by another screen's FragmentManager, the card leaves that screen open.
        if (activity instanceof CardActivity) {
            activity.finish();
        }
    }

    /**
     * Full width at the bottom of the screen, on a plain white background.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // After super.onStart the dialog is showing, so these settings override the theme's
            // window size and position.
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * The see-through screen that holds one card. The card is named by class (the AA subclass for
     * AA fragments) and arguments in the Intent and created anew here.
     */
    public static class CardActivity extends FragmentActivity {

        private static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
        private static final String EXTRA_FRAGMENT_ARGS = "fragment_args";
        /**
         * The FragmentManager keeps the card under this tag across recreation.
         */
        private static final String TAG_CARD = "card";

        /**
         * A card without arguments puts null here; instantiate then creates it without arguments.
         */
        static Intent newIntent(Context context, CardFragment card) {
            Intent intent = new Intent(context, CardActivity.class);
            intent.putExtra(EXTRA_FRAGMENT_CLASS, card.getClass().getName());
            intent.putExtra(EXTRA_FRAGMENT_ARGS, card.getArguments());
            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Must come before super.onCreate, which builds the window from the theme.
            setTheme(R.style.CardHostTheme);
            super.onCreate(savedInstanceState);
            // A recreated activity gets its card back from the FragmentManager.
            if (savedInstanceState == null) {
                // The named class must be a DialogFragment with a public no-argument constructor,
                // since instantiate creates it by reflection.
                Fragment card = Fragment.instantiate(this,
                        getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
                        getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
                ((DialogFragment) card).show(getSupportFragmentManager(), TAG_CARD);
            }
        }
    }
}
