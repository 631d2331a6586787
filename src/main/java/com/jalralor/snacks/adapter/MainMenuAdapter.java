/*
 * Binds menu categories, from a list given at construction, into rows that show an image, a name,
 * an optional tip line and hot, new, free and discount badges. getView reuses a recycled row when
 * one is offered, caching its child views in a ViewHolder stored as the tag. It then sets every
 * field from the Menu at that position.
 */
package com.jalralor.snacks.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.utils.FontUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.Menu;
import com.jalralor.utils.ImageLoaderUtils;

import java.util.List;

public class MainMenuAdapter extends PinBaseAdapter<Menu> {

    ListItemClickHelper mHelper;

    public void setListItemClickHelper(ListItemClickHelper l){
        mHelper = l;
    }

    public MainMenuAdapter(List<Menu> menuList){
        // The menu list is handed to the base adapter, which serves it through getItem.
        super(R.layout.item_main_menu,menuList);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are menu ids, so an AdapterView reports the menu id with each click.
        return getItem(position).menuId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated.
        if(convertView == null){
            final View view = mLayoutInflater.inflate(R.layout.item_main_menu,null);
            holder = new ViewHolder();
            holder.itemMenumagView = (ImageView) view.findViewById(R.id.item_menu_image);
            holder.itemMenuHotImagView = (ImageView) view.findViewById(R.id.item_menu_hot_image);
            holder.itemMenuNewImagView = (ImageView) view.findViewById(R.id.item_menu_new_image);
            holder.itemMenuNameTextView = (TextView) view.findViewById(R.id.item_menu_name);
            holder.itemMenuTipTextView = (TextView) view.findViewById(R.id.item_menu_tip);
            holder.itemMenuFreeImageView = (ImageView) view.findViewById(R.id.item_menu_free_image);
            holder.itemMenuDiscoutImageView = (ImageView) view.findViewById(R.id.item_menu_discount_image);
            view.setTag(holder);
            convertView = view;
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Menu menu = getItem(position);
        // Menu images fall back to the large dish placeholder, unlike the small one used by the
        // dish adapters.
        ImageLoaderUtils.displayImage(menu.menuImage, holder.itemMenumagView, R.drawable.dish_list_big_default);
        holder.itemMenuNameTextView.setText(menu.menuName);
        // TextUtils.isEmpty treats null and zero-length text alike, so a menu with no info
        // collapses the tip line instead of showing a blank one.
        if (TextUtils.isEmpty(menu.menuInfo)) {
            holder.itemMenuTipTextView.setVisibility(View.GONE);
        } else {
            holder.itemMenuTipTextView.setVisibility(View.VISIBLE);
            holder.itemMenuTipTextView.setText(menu.menuInfo);
        }
        // Each flag above 0 shows its badge; both states are set because a recycled row keeps its
        // previous visibility.
        if (menu.hasHot > 0) {
            holder.itemMenuHotImagView.setVisibility(View.VISIBLE);
        } else {
            holder.itemMenuHotImagView.setVisibility(View.GONE);
        }

        if (menu.hasNew > 0) {
            holder.itemMenuNewImagView.setVisibility(View.VISIBLE);
        } else {
            holder.itemMenuNewImagView.setVisibility(View.GONE);
        }

        if (menu.isFree > 0) {
            holder.itemMenuFreeImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemMenuFreeImageView.setVisibility(View.GONE);
        }
        if (menu.isDiscount > 0) {
            holder.itemMenuDiscoutImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemMenuDiscoutImageView.setVisibility(View.GONE);
        }
        FontUtils.applyTo(convertView);
        return convertView;
    }

    /**
     * Holds the child views of one menu row, cached in the row's tag.
     */
    private static class ViewHolder {
        ImageView itemMenumagView;
        ImageView itemMenuHotImagView;
        ImageView itemMenuNewImagView;
        TextView itemMenuNameTextView;
        TextView itemMenuTipTextView;
        ImageView itemMenuFreeImageView;
        ImageView itemMenuDiscoutImageView;
    }
}
