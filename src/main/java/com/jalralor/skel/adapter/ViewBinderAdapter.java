package com.jalralor.skel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalralor.skel.app.App;

/**
 * List adapter whose rows are views of one ViewBinder class, made by ViewBinderFactory and given
 * their item through bindData.
 */
public class ViewBinderAdapter<T> extends ArrayAdapter<T> {

    private final Class<? extends ViewBinder<T>> mViewBinderClass;

    public ViewBinderAdapter(Class<? extends ViewBinder<T>> viewBinderClass) {
        this(App.get(), viewBinderClass);
    }

    public ViewBinderAdapter(Context context, Class<? extends ViewBinder<T>> viewBinderClass) {
        // Layout id 0 is never inflated by getView, which makes its own rows.
        super(context, 0);
        mViewBinderClass = viewBinderClass;
    }

    /**
     * A recycled row is bound again; a new one is made by the default factory.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row came from this adapter, so it is of the same ViewBinder class. bindView's
        // cast needs every row to implement ViewBinder<T>.
        View view = convertView;
        if (view == null) {
            view = ViewBinderFactory.get().createView(getContext(), mViewBinderClass);
        }
        // Null items are passed to bindData as they are.
        bindView(view, getItem(position));
        return view;
    }

    /**
     * Subclasses prepare the row or item here and call super, which hands the item to the view.
     */
    @SuppressWarnings("unchecked")
    protected void bindView(View view, T item) {
        ((ViewBinder<T>) view).bindData(item);
    }
}
