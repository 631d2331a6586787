/*
 * Contract for a view that fills itself from one data item of type T.
 */
package com.jalralor.skel.adapter;

public interface ViewBinder<T> {
    void bindData(T data);
}
