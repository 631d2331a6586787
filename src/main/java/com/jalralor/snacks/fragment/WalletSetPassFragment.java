/*
 * First step of setting the wallet payment password. The user types a PIN into PassWordView, and
 * the "下一步" menu item shows only after the view reports completion. A checked entry is passed,
 * with the optional code, to WalletSetPassStep2Fragment for confirmation. A LoggedEvent, which
 * step 2 posts after saving, closes this screen.
 */
package com.jalralor.snacks.fragment;

import android.view.MenuItem;

import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.view.PassWordView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_setpass)
public class WalletSetPassFragment extends PinBaseFragment {

    /**
     * Forwarded unchanged; step 2 uses whether it is empty to choose which setPassWord call to
     * make.
     */
    @FragmentArg
    String code;

    @ViewById(R.id.passwordView)
    PassWordView mPassWordView;

    boolean isComplete;

    @AfterViews
    void init() {
        setTitle("设置钱包支付密码");

        setMenuVisibility(false);

        addMenuItem("下一步", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // When checked() fails nothing happens and the screen stays open; the listener
                // returns false either way.
                if (mPassWordView.checked())
                    WalletSetPassStep2Fragment_.builder().orinalPass(mPassWordView.getPassWord()).code(code).build().showAsActivity();

                return false;
            }
        });

        setMenuVisibility(false);

        // Menu visibility follows the input: hidden while typing, shown on completion.
        mPassWordView.setmLisner(new PassWordView.PassWordChange() {
            @Override
            public void onComplete() {
                setMenuVisibility(true);
            }

            @Override
            public void onInputing() {
                setMenuVisibility(false);
            }
        });
    }

    public void onEventMainThread(LoggedEvent event) {
        finish();
    }

}
