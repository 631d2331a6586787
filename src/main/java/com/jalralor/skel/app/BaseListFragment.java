/*
 * A generic list fragment fills a PinListView in the background, leaving subclasses to supply the
 * adapter (onCreateAdapter), the rows (onLoadData) and click handling (onItemClicked).
 * onViewCreated sets the list and adapter fields first, then starts loader 0, so the loader
 * callbacks always find both fields set. The loader's result decides the screen: null shows the
 * error view, an empty collection shows the empty view, and anything else fills the adapter.
 */
package com.jalralor.skel.app;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jalralor.libs.view.list.PinListView;
import com.jalralor.skel.R;
import com.jalralor.utils.Logger;

import java.io.IOException;
import java.util.Collection;

public abstract class BaseListFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<Collection<T>> {

    private PinListView mListView;

    private ArrayAdapter<T> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied here.
        return inflater.inflate(R.layout.frag_base_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PinListView) view.findViewById(R.id.list);
        mAdapter = onCreateAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecked cast, which holds only while the adapter from onCreateAdapter yields
                // items of type T.
                onItemClicked((T) parent.getAdapter().getItem(position));
            }
        });

        getLoaderManager().initLoader(0, null, this);
        // AsyncTaskLoader does not start itself on initLoader unless onStartLoading is overridden,
        // so forceLoad triggers the load, and it does so again on every view creation.
        getLoaderManager().getLoader(0).forceLoad();
    }

    protected abstract ArrayAdapter<T> onCreateAdapter();

    protected abstract Collection<T> onLoadData() throws IOException;

    @Override
    public Loader<Collection<T>> onCreateLoader(int id, Bundle args) {
        // Loads the list data in the background; a failed load yields null.
        return new AsyncTaskLoader<Collection<T>>(getActivity()) {
            @Override
            public Collection<T> loadInBackground() {
                Collection<T> results = null;
                try {
                    results = onLoadData();
                } catch (IOException e) {
                    // results stays null here, which onLoadFinished turns into the error view.
                    Logger.e(BaseListFragment.this.TAG, e);
                }
                return results;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Collection<T>> loader, Collection<T> data) {
        if(data == null){
            mListView.showErrorView();
        }else if(data.size() == 0){
            mListView.showEmptyView();
        }else{
            // Results replace the current rows, so a repeated delivery does not duplicate them.
            mAdapter.clear();
            mAdapter.addAll(data);
        }
    }

    protected abstract void onItemClicked(T item);

    @Override
    public void onLoaderReset(Loader<Collection<T>> loader) {
        mAdapter.clear();
    }
}
