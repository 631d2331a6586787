/*
 * Base activity for a navigation-drawer screen. onCreate sets the drawer layout, wires an
 * ActionBarDrawerToggle and shows the subclass's drawer fragment, plus an optional secondary one,
 * in their containers. showContent swaps content fragments into frag_container.
 * performDrawerItemClick records a drawer item click, which is delivered to the drawer fragment
 * only once the drawer has fully closed; that fragment must implement DrawerListener. Drawer state
 * changes rebuild the options menu so its items stay hidden while the drawer shows, and open/close
 * events are posted through EventBusUtils.
 */
package com.jalralor.skel.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.skel.R;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.event.NavigationDrawerClosedEvent;
import com.jalralor.skel.event.NavigationDrawerOpenedEvent;
import com.jalralor.skel.utils.StringUtils;

public abstract class BaseDrawerActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Resource id of the drawer item waiting to be delivered; 0 means none is pending.
     */
    private int mClickedDrawerMenuItemResId = 0;
    private DrawerListener mDrawerListener = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_base_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the proper interactions between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.content_description_drawer_open,
                R.string.content_description_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Makes onPrepareOptionsMenu run again so menu visibility follows the drawer.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // The selection is delivered only after the drawer has fully closed. Resetting the
                // id to 0 keeps a later close without a click, such as a swipe, from repeating it.
                if (mClickedDrawerMenuItemResId != 0) {
                    onDrawerItemSelected(mClickedDrawerMenuItemResId);
                    mClickedDrawerMenuItemResId = 0;
                }
                EventBusUtils.post(new NavigationDrawerClosedEvent());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                EventBusUtils.post(new NavigationDrawerOpenedEvent());
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // setup drawer
        BaseFragment drawerFragment = getDrawerFragment();
        // A null fragment also fails this check, so getDrawerFragment must return a non-null
        // DrawerListener or onCreate throws.
        if (!(drawerFragment instanceof DrawerListener)) {
            throw new IllegalArgumentException("Drawer fragment must implement DrawerListener");
        }
        // This is the only place the listener is set, and the null check in onDrawerItemSelected
        // relies on it.
        setDrawerListener((DrawerListener) drawerFragment);
        Transaction.begin(this, R.id.frag_drawer).show(drawerFragment).commit();

        // setup secondary drawer
        BaseFragment secondaryDrawerFragment = getSecondaryDrawerFragment();
        if (secondaryDrawerFragment != null) {
            Transaction.begin(this, R.id.frag_drawer_secondary).show(secondaryDrawerFragment)
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the START-edge drawer is checked. While it is visible, whether open or sliding,
        // every item is hidden and any expanded action view is collapsed.
        boolean drawerVisible = mDrawerLayout.isDrawerVisible(Gravity.START);
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(!drawerVisible);
            if (drawerVisible) {
                menuItem.collapseActionView();
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home icon tap to open or close the drawer; other items go to the
        // superclass.
        return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    public void setShowDrawerToggle(boolean show) {
        mDrawerToggle.setDrawerIndicatorEnabled(show);
    }

    public void performDrawerItemClick(final int menuItemResId) {
        // Stored before closing so the toggle's onDrawerClosed can deliver it to the drawer
        // listener.
        mClickedDrawerMenuItemResId = menuItemResId;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    public void showContent(BaseFragment fragment) {
        fragment.setTitleUpdatedToActivity(true);

        Transaction.begin(this, R.id.frag_container).replace(fragment).commit();
    }

    private void onDrawerItemSelected(int menuItemResId) {
        if (mDrawerListener == null) {
            throw new IllegalStateException("BaseDrawerActivity.setDrawerListener() must be called.");
        }

        mDrawerListener.onDrawerItemSelected(menuItemResId);
    }

    private void setDrawerListener(DrawerListener listener) {
        mDrawerListener = listener;
    }

    protected abstract BaseFragment getDrawerFragment();

    /**
     * Returning null, the default, leaves the secondary drawer container without a fragment.
     */
    protected BaseFragment getSecondaryDrawerFragment() {
        return null;
    }

    private void refreshTitleWithContent() {
        getSupportFragmentManager().executePendingTransactions();
        BaseFragment displayedFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frag_container);

        if (displayedFragment != null && StringUtils.isNotEmpty(displayedFragment.getTitle())) {
            setTitle(displayedFragment.getTitle());
        } else {
            setTitle(App.get().getAppName());
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;

        Fragment displayedFragment = getSupportFragmentManager().findFragmentById(
                R.id.frag_container);
        if (displayedFragment instanceof BaseFragment) {
            // The displayed content fragment handles back first; the default back handling runs
            // only when it returns false.
            handled = ((BaseFragment) displayedFragment).onBackPressed();
        }

        if (!handled) {
            super.onBackPressed();
        }
    }


    public interface DrawerListener {
        void onDrawerItemSelected(int menuItemResId);
    }
}
