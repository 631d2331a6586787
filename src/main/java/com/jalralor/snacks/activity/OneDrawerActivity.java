/*
 * Hosts one navigation drawer plus a content area, driven by an ActionBarDrawerToggle. The
 * subclass supplies the drawer fragment, which must implement DrawerListener. A drawer click goes
 * through performDrawerItemClick, which stores the clicked id and closes the drawer. When the
 * drawer finishes closing, the toggle callback hands that id to the fragment. Open and close
 * events are also posted on the event bus. showContent swaps the fragment in the content
 * container. Back presses go to that fragment first, and options-menu items are hidden while the
 * drawer is visible.
 */
package com.jalralor.snacks.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.skel.app.App;
import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.app.BaseFragment;
import com.jalralor.skel.app.Transaction;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.event.NavigationDrawerClosedEvent;
import com.jalralor.skel.event.NavigationDrawerOpenedEvent;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.snacks.R;

/**
 * 一个抽屉的Activity. 此抽屉内的Fragment需要实现 {@link DrawerListener} 接口.
 */
public abstract class OneDrawerActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Resource id of a drawer item clicked while the drawer was still open; 0 means nothing is
     * pending. performDrawerItemClick sets it and onDrawerClosed consumes it, so the selection is
     * handled only after the drawer has finished closing.
     */
    private int mClickedDrawerMenuItemResId = 0;
    private DrawerListener mDrawerListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.content_description_drawer_open,
                R.string.content_description_drawer_close) {

            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Rebuilding the options menu on every drawer state change lets
                // onPrepareOptionsMenu hide or restore the action items as soon as the drawer
                // starts to move.
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Only a close started by performDrawerItemClick carries a pending id; a close by
                // swipe or back leaves it 0 and selects nothing. Resetting to 0 after dispatch
                // stops the next plain close from selecting the same item again.
                if (mClickedDrawerMenuItemResId != 0) {
                    onDrawerItemSelected(mClickedDrawerMenuItemResId);
                    mClickedDrawerMenuItemResId = 0;
                }
                EventBusUtils.post(new NavigationDrawerClosedEvent());
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                EventBusUtils.post(new NavigationDrawerOpenedEvent());
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The listener is stored before the drawer fragment is shown so that a later close can
        // dispatch to it; a fragment without DrawerListener makes creation fail with
        // IllegalArgumentException.
        BaseFragment drawerFragment = getDrawerFragment();
        if (drawerFragment instanceof DrawerListener) {
            setDrawerListener((DrawerListener) drawerFragment);
        } else {
            throw new IllegalArgumentException("Drawer fragment must implement DrawerListener");
        }

        Transaction.begin(this, R.id.frag_drawer)
                .show(drawerFragment)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state restore done in onCreate makes the indicator match whether the
        // drawer is currently open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // isDrawerVisible is already true while the drawer slides in, so items disappear and any
        // expanded action view collapses before the drawer is fully open.
        boolean drawerOpen = mDrawerLayout.isDrawerVisible(GravityCompat.START);
        for (int i=0; i<menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(!drawerOpen);
            if (drawerOpen) {
                menuItem.collapseActionView();
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first look so that a tap on its indicator opens or closes the
        // drawer; every other item falls through to the base handling.
        return (mDrawerToggle.onOptionsItemSelected(item)) ? true : super.onOptionsItemSelected(item);
    }

    /**
     * 设置"打开Drawer"指示器
     *
     * @param showDrawerToggle 是否显示
     */
    public void setShowDrawerToggle(boolean showDrawerToggle) {
        mDrawerToggle.setDrawerIndicatorEnabled(showDrawerToggle);
    }

    public void performDrawerItemClick(int clickedResId) {
        mClickedDrawerMenuItemResId = clickedResId;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    public void showContent(BaseFragment content) {
        // The flag asks the new content fragment to push its title to the activity; replace
        // removes whatever fragment the container held.
        content.setTitleUpdatedToActivity(true);
        Transaction.begin(this, R.id.frag_container)
                .replace(content)
                .commit();
    }

    private void onDrawerItemSelected(int selectedResId) {
        if (mDrawerListener == null) {
            throw new IllegalStateException("BaseDrawerActivity.setDrawerListener() must be called.");
        }
        mDrawerListener.onDrawerItemSelected(selectedResId);
    }

    private void setDrawerListener(DrawerListener listener) {
        mDrawerListener = listener;
    }

    private void refreshTitleWithContent() {
        getSupportFragmentManager().executePendingTransactions(); //让栈尽快生效.
        BaseFragment displayedFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frag_container);
        if (displayedFragment != null && StringUtils.isNotEmpty(displayedFragment.getTitle())) {
            setTitle(displayedFragment.getTitle());
        } else {
            setTitle(App.get().getAppName());
        }
    }

    @Override
    public void onBackPressed() {
        boolean consume = false;
        // The content fragment may consume back. Default handling runs only if it returns false,
        // is not a BaseFragment, or the container is empty.
        Fragment displayedFragment = getSupportFragmentManager().findFragmentById(R.id.frag_container);
        if (displayedFragment instanceof BaseFragment) {
            consume = ((BaseFragment) displayedFragment).onBackPressed();
        }
        if (!consume) super.onBackPressed();
    }

    /**
     * 获取当前抽屉使用的Fragment
     *
     * @return 抽屉使用的Fragment
     */
    protected abstract BaseFragment getDrawerFragment();

    /**
     * Implemented by the drawer fragment; it receives the resource id given to
     * performDrawerItemClick once the drawer has closed.
     */
    public interface DrawerListener {
        public void onDrawerItemSelected(int selectedResId);
    }

}
