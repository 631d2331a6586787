/*
 * Lists the shops of one category, using the categoryId and categoryName fragment arguments. The
 * base list class drives the work: it calls onLoadData for the items, onCreateAdapter for the row
 * views and onItemClicked when a row is tapped. A tap opens the shop's detail page with its
 * shopId.
 */
package com.jalralor.snacks.fragment;

import android.widget.ArrayAdapter;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.BaseListFragment;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.view.item.RestaurantItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class RestaurantListFragment extends BaseListFragment<ShopInfo> {

	@FragmentArg
	long categoryId;

	@FragmentArg
	String categoryName;

	@AfterViews
	void init() {
		setTitle(categoryName);
	}

	@Override
	protected Collection<ShopInfo> onLoadData() throws IOException {
		// A blocking request filtered by cateId; an IOException is thrown on to the base class
		// rather than handled here.
		return new Request().path("/shop_list")
				.param("cateId", categoryId).parseAsList(ShopInfo.class);
	}

	@Override
	protected ArrayAdapter<ShopInfo> onCreateAdapter() {
		return new ViewBinderAdapter<ShopInfo>(RestaurantItemView_.class);
	}

	@Override
	protected void onItemClicked(ShopInfo clickedItem) {
		RestaurantDetailFragment_.builder()
				.shopId(clickedItem.shopId).build().showAsActivity();
	}
}
