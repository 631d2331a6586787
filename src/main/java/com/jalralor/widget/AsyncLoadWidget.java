/*
 * Loads data off the UI thread and reports the outcome through hooks that subclasses override.
 * asyncLoader stores the loader and starts a load at once. performAsyncLoad runs the loader inside
 * an AsyncTask and keeps any Throwable it raises. Back on the UI thread it then calls either
 * onDataLoadFailed or onDataLoadSucceed.
 */
package com.jalralor.widget;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncLoadWidget<T extends Widget, D> extends Widget<T> {

    private AsyncDataLoader<D> mDataLoader = null;

    public AsyncLoadWidget(Context context) {
        super(context);
    }

    /**
     * 异步加载数据
     *
     * @param dataLoader 数据加载器
     */
    public T asyncLoader(AsyncDataLoader<D> dataLoader) {
        // Each call replaces the stored loader and starts a new task, so two calls run two loads.
        mDataLoader = dataLoader;
        performAsyncLoad();
        return self();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    // 从此处开始加载数据
    protected void performAsyncLoad() {
        if (null == mDataLoader)
            throw new IllegalStateException("asyncLoader has not been set");

        new AsyncTask<Void, Void, D>() {

            // Belongs to this task instance, so an error from one load is never read by another.
            Throwable throwable = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected D doInBackground(Void... voids) {
                D result = null;
                try {
                    // Runs on the background thread, not the UI thread. Anything it throws is
                    // reported the same way as a loader failure.
                    onDataLoadStarted();
                    result = mDataLoader.doLoadData();
                } catch (Throwable e) {
                    throwable = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(D result) {
                super.onPostExecute(result);
                if (null != throwable)
                    onDataLoadFailed(throwable);
                else
                    onDataLoadSucceed(result);
            }
        }.execute();
    }

    // 启动异步加载数据
    protected void onDataLoadStarted() {
    }

    // 数据加载成功
    public void onDataLoadSucceed(D loadedData) {
    }

    // 数据加载失败
    protected void onDataLoadFailed(Throwable e) {
    }

    public interface AsyncDataLoader<D> {

        D doLoadData() throws Throwable;
    }
}
