/*
 * Dialog showing a grid of shop categories for the user to pick from. init wires up taps and
 * starts getList. getList loads categories from CategoryManager on a background thread and passes
 * them to updateList, which fills the grid on the UI thread only once. A tap dismisses the dialog
 * and passes the chosen category to the listener given through setItemClickListenser; the close
 * button only dismisses.
 */
package com.jalralor.snacks.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalralor.skel.app.BaseDialogFragment;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.ShopCateAdapter;
import com.jalralor.snacks.controls.MultiStateListListener;
import com.jalralor.snacks.entity.CategorieInfo;
import com.jalralor.snacks.manager.CategoryManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Bound to the fragment_shops layout and shown as a dialog.
 */
@EFragment(R.layout.fragment_shops)
public class ShopCateFragment extends BaseDialogFragment implements MultiStateListListener {
    @ViewById(R.id.cateGridView)
    GridView mGridView;

    @Bean
    CategoryManager manager;

    ShopCateAdapter adapter;

    /**
     * Optional; while it is null, a tap only closes the dialog.
     */
    private ItemClickListenser mItemClickListenser;

    public interface ItemClickListenser{
        void onItemClick(CategorieInfo categorieInfo);
    }

    public void setItemClickListenser(ItemClickListenser itemClickListenser) {
        mItemClickListenser = itemClickListenser;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Colour 0 is fully transparent, so only the layout's own background shows behind the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @AfterViews
    void init(){
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs. The item comes from the adapter that
                // filled the grid.
                dismiss();
                if (mItemClickListenser != null){
                    mItemClickListenser.onItemClick(adapter.getItem(position));
                }
            }
        });
        getList(0);
    }

    @Background
    @Override
    public void getList(int page) {
        try {
            List list = manager.getCategoryList();
            updateList(list);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    @UiThread
    @Override
    public void updateList(List list) {
        // Only the first list is shown; later calls leave the grid unchanged.
        if (adapter == null){
            adapter = new ShopCateAdapter(list);
            mGridView.setAdapter(adapter);
        }
    }

    @UiThread
    @Override
    public void handleException(IOException e) {
        ExceptionUtils.handleException(e);
    }

    @Click(R.id.btnCloseCate)
    void closeCate(){
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under the same name that onPause ends with.
        MobclickAgent.onPageStart("商家列表中的商家分类");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("商家列表中的商家分类");
    }
}
