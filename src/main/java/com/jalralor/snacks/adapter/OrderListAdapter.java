/*
 * Adapts OrderInfo items through a ViewBinder class and passes an editing flag to each
 * OrderItemView before it binds. In edit mode, callers gather the checked orders either as order
 * numbers in a JSONArray or as objects, and removeDeleteItems calls remove for each checked one.
 */
package com.jalralor.snacks.adapter;

import android.view.View;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.entity.OrderInfo;
import com.jalralor.snacks.view.item.OrderItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderListAdapter extends ViewBinderAdapter<OrderInfo> {
    public boolean isEdit;
    public JSONArray array;

    public OrderListAdapter(Class<? extends ViewBinder<OrderInfo>> viewBinderClass, boolean isEdit) {
        super(App.get(), viewBinderClass);
        this.isEdit = isEdit;
    }

    @Override
    protected void bindView(View view, OrderInfo item) {
        ((OrderItemView) view).setIsEditing(isEdit);
        // The cast above requires the binder's views to be OrderItemView; the editing state is set
        // before the base class binds the item.
        super.bindView(view, item);
    }

    /**
     * Builds a fresh array on each call and also keeps it in the array field; order numbers follow
     * list order.
     */
    public JSONArray getDeleteSelectJsonArray() {
        array = new JSONArray();
        for (int i = 0; i < getCount(); i++) {
            final OrderInfo info = getItem(i);
            if (info.isCheck) {
                array.put(info.orderNo);
            }
        }
        return array;
    }
    public List<OrderInfo> getDeleteSelectItems(){
        List<OrderInfo> orderInfos = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            final OrderInfo info = getItem(i);
            if (info.isCheck) {
                orderInfos.add(info);
            }
        }
        return orderInfos;
    }
    public void removeDeleteItems(){
        // Checked items are collected first so removals do not shift indexes mid-scan; with items
        // 1 and 2 checked, removing item 1 inside an index loop would move item 2 to index 1, and
        // the loop would skip it.
        List<OrderInfo> items = getDeleteSelectItems();
        for (int i = 0;i< items.size();i++){
            remove(items.get(i));
        }
    }
}
