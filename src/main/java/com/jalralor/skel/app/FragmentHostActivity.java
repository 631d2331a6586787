package com.jalralor.skel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.event.OnActivityResultEvent;

/**
 * The screen behind {@link BaseFragment#showAsActivity()}: shows one fragment full screen under
 * the action bar, whose up button goes back. The fragment is named by class and arguments in the
 * Intent and created anew here. Back presses go to the fragment first, and every activity result
 * that arrives is posted as an {@link OnActivityResultEvent}.
 */
public class FragmentHostActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    private static final String EXTRA_FRAGMENT_ARGS = "fragment_args";

    private static final int CONTENT_ID = android.R.id.content;

    /**
     * The fragment's class (the AA subclass for AA fragments) and arguments go into the Intent.
     */
    static Intent newIntent(Context context, BaseFragment fragment) {
        Intent intent = new Intent(context, FragmentHostActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName());
        intent.putExtra(EXTRA_FRAGMENT_ARGS, fragment.getArguments());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A recreated activity gets its fragment back from the FragmentManager.
        Fragment content = getSupportFragmentManager().findFragmentById(CONTENT_ID);
        if (content == null) {
            content = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            Transaction.begin(this, CONTENT_ID).replace(content).commit();
        }
        if (content instanceof BaseFragment) {
            ((BaseFragment) content).setTitleUpdatedToActivity(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment content = getSupportFragmentManager().findFragmentById(CONTENT_ID);
        if (content instanceof BaseFragment && ((BaseFragment) content).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment's own request codes come with the fragment's index in the upper 16 bits.
        EventBusUtils.post(new OnActivityResultEvent(requestCode & 0xffff, resultCode, data));
    }
}
