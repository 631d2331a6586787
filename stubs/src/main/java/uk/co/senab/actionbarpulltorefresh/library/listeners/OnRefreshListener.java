// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener
// (the library is not served here). Written from this app's callers.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Told when the user has pulled a {@link uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout}
 * far enough and let go.
 */
public interface OnRefreshListener {

    /**
     * @param view the pullable view the user pulled down
     */
    void onRefreshStarted(View view);
}
