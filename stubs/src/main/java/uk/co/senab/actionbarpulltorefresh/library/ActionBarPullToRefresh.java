// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
// (the library is not served here). Written from this app's callers: only the setup chain they use.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Entry point of the setup chain:
 * {@code ActionBarPullToRefresh.from(activity).theseChildrenArePullable(ids).listener(l).setup(layout)}.
 */
public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    /**
     * Starts the setup of a pull-to-refresh layout shown in the given activity.
     */
    public static SetupWizard from(Activity activity) {
        // The activity is ignored: the bar sits inside the layout, whereas the library lays its
        // header over the activity's action bar.
        return new SetupWizard();
    }

    /**
     * Collects which views may be pulled and who hears about a refresh, then hands them to the
     * layout in {@link #setup(PullToRefreshLayout)}.
     */
    public static final class SetupWizard {

        private boolean mAllChildrenArePullable;
        private int[] mPullableViewIds = new int[0];
        private OnRefreshListener mListener;

        SetupWizard() {
        }

        /**
         * Only the views inside the layout with these ids start a pull. An id no view has makes
         * nothing pullable: the layout is then only a refresh indicator, driven by
         * {@link PullToRefreshLayout#setRefreshing(boolean)}.
         */
        public SetupWizard theseChildrenArePullable(int... viewIds) {
            mAllChildrenArePullable = false;
            mPullableViewIds = viewIds != null ? viewIds.clone() : new int[0];
            return this;
        }

        /**
         * Every direct child of the layout starts a pull.
         */
        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            mPullableViewIds = new int[0];
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.setPullableViews(mAllChildrenArePullable, mPullableViewIds);
            pullToRefreshLayout.setOnRefreshListener(mListener);
        }
    }
}
