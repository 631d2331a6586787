/*
 * Base ArrayAdapter that holds a LayoutInflater taken from the given context, or from App.get()
 * when a constructor gets no context. It replaces addAll with an item-by-item loop on API levels
 * below 11. It also counts registered data-set observers so that subclasses can react when the
 * adapter first gains an observer and when it loses its last one.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.jalralor.skel.app.App;

import java.util.Collection;
import java.util.List;

public abstract class PinBaseAdapter<T> extends ArrayAdapter<T> {
    /**
     * Protected so subclasses can inflate row views without looking up the service themselves.
     */
    protected LayoutInflater mLayoutInflater;

    /**
     * Number of observers registered now; 0 means no list is attached.
     */
    private int mObserverCount;

    public PinBaseAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PinBaseAdapter(int resource, List<T> objects) {
        this(App.get(), resource, objects);
    }

    public PinBaseAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PinBaseAdapter(int resource, T[] objects) {
        this(App.get(), resource, objects);
    }

    public PinBaseAdapter(int resource) {
        super(App.get(), resource);
        mLayoutInflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void addAll(Collection<? extends T> items) {
        // ArrayAdapter.addAll first appears at API 11, so older devices add each item through add
        // instead.
        if (Build.VERSION.SDK_INT >= 11) {
            super.addAll(items);
        } else {
            // 兼容API Level 10
            for (T item : items) {
                super.add(item);
            }
        }
    }

    /**
     * Called with true when the first list starts observing this adapter and with false when the
     * last one stops.
     */
    protected void onObservedChanged(boolean observed) {
    }

    protected boolean isObserved() {
        return mObserverCount > 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The post-increment tests the old count, so only the change from 0 to 1 fires true; a
        // second list (1 to 2) stays silent.
        if (mObserverCount++ == 0) {
            onObservedChanged(true);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // The pre-decrement tests the new count, so only the change from 1 to 0 reports false.
        if (--mObserverCount == 0) {
            onObservedChanged(false);
        }
    }
}
