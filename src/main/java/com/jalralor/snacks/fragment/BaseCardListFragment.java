/*
 * Base class for paged card lists driven by the support LoaderManager, where each loader's id is
 * the offset of the page it loads. Subclasses supply the adapter, item click handling and
 * onLoadData(start). The first page loads with id 0 when the fragment first becomes visible. Each
 * load-more request uses the adapter's current item count as the id. onLoadFinished appends every
 * page and decides whether the list shows the error view or the empty view, or offers more. With
 * isOnPage set, load-more is off and only page 0 is loaded.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.jalralor.libs.network.exception.LoginNeededException;
import com.jalralor.libs.view.list.PinListView;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.event.LoginCancelEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.PinCornerListView;
import com.jalralor.utils.Logger;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BaseCardListFragment<T> extends PinBaseFragment implements
        LoaderManager.LoaderCallbacks<Collection<T>> {
    protected PinCornerListView mListView;
    public ArrayAdapter<T> mAdapter;
    protected boolean isOnPage;
    Button bottomBtn;
    @Bean
    UserManager mUserManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout parameters are applied to the root.
        return inflater.inflate(R.layout.frag_card_base_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = ((PinCornerListView) view.findViewById(R.id.list));
        bottomBtn = ((Button) view.findViewById(R.id.bottomBtn));
        mAdapter = onCreateAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setVerticalScrollBarEnabled(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter by position and is cast to T
                // unchecked.
                onItemClicked((T) parent.getAdapter().getItem(position));
            }

        });
        initLoadMore();
        mListView.setErrorView(R.layout.list_error_view);
        mListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the failed page by force-loading the loader whose id is the current item
                // count; for example, after 20 items it is loader 20.
                getLoaderManager().getLoader(mAdapter.getCount()).forceLoad();
            }
        });
    }


    /**
     * Uses mListView, so it needs the view to exist; setIsOnePage runs it again when the flag
     * changes later.
     */
    protected void initLoadMore() {
        if (isOnPage) {
            mListView.setOnLoadMoreListener(null);
        } else {
            mListView.setOnLoadMoreListener(new PinListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The loader id is the offset of the page to load
                    getLoaderManager().initLoader(mAdapter.getCount(), null, BaseCardListFragment.this);
                    getLoaderManager().getLoader(mAdapter.getCount()).forceLoad();
                }
            });
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        startloadData();
    }

    protected void startloadData() {
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().getLoader(0).forceLoad();
    }

    @Override
    public Loader<Collection<T>> onCreateLoader(final int id, Bundle bundle) {
        return new AsyncTaskLoader<Collection<T>>(getActivity()) {
            @Override
            public Collection<T> loadInBackground() {
                try {
                    // Runs on the loader's worker thread; the dialog is dismissed in finally on
                    // every path, including both early returns.
                    showLoadingDialog();
                    return onLoadData(id);
                } catch (IOException e) {
                    Logger.e(BaseCardListFragment.this.TAG, e);

                    if (e instanceof LoginNeededException) {
                        // The user is logged out and the login screen opens; the null result then
                        // makes onLoadFinished show the error view.
                        toLogin();
                        return null;
                    } else {
                        ExceptionUtils.handleException(e);
                        return null;
                    }

                } finally {
                    dismissLoadingDialog();
                }
            }
        };
    }

    @UiThread
    void toLogin() {
        mUserManager.logout();
        // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
        LoginActivity_.intent(App.get()).type(0).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    @Override
    public void onLoadFinished(Loader<Collection<T>> loader, Collection<T> data) {
        dismissLoadingDialog();
        mListView.onComplete();
        // The hook fires only when the adapter is still empty and this result has items, that is,
        // for the first non-empty page.
        if (mAdapter.getCount() == 0 && data != null && data.size() > 0) {
            onDataFirstLoaded();
        }

        // A null result means the load failed and an empty collection means there is nothing more;
        // the empty view appears only if nothing was loaded before.
        if (data == null) {
            mListView.showErrorView();
            mListView.onError();
        } else if (data.size() == 0) {
            if (mAdapter.getCount() == 0) {
                mListView.showEmptyView();
            }
            mListView.onNoData();
        } else {
            mAdapter.addAll(data);
            // A page of 10 or more items keeps load-more active: 10 items call tryNewData, while 7
            // items call onNoData. A one-page list always gets onNoData.
            if (data.size() >= 10 && !isOnPage) {
                mListView.tryNewData();
            } else {
                mListView.onNoData();
            }
        }
    }

    void onDataFirstLoaded() {
    }

    @Override
    public void onLoaderReset(Loader<Collection<T>> loader) {
        mAdapter.clear();
    }

    /**
     * start is the number of items already in the adapter, so it is 0 for the first page.
     */
    protected abstract Collection<T> onLoadData(int start) throws IOException;

    protected abstract ArrayAdapter<T> onCreateAdapter();

    protected abstract void onItemClicked(T clickedItem);

    public int getIndex() {
        return mAdapter.getCount();
    }

    void notifyChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void setIsOnePage(boolean isOnPage) {
        this.isOnPage = isOnPage;
        initLoadMore();
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void onEventMainThread(UserProfileUpdatedEvent event) {
        try {
            // Reloads the page at the current offset; if no loader has that id, the exception is
            // swallowed and nothing happens.
            getLoaderManager().getLoader(mAdapter.getCount()).forceLoad();
        } catch (Exception e) {
        }

    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void onEventMainThread(LoginCancelEvent event) {
        finish();
    }
}
