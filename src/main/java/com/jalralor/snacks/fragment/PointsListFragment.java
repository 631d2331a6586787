/*
 * Lists the user's points log as pages of cards, with each entry drawn by PointsItemView_. An
 * empty-state message is shown when there are no entries.
 */
package com.jalralor.snacks.fragment;

import android.widget.ArrayAdapter;

import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.entity.PointsLogInfo;
import com.jalralor.snacks.manager.FinanceManager;
import com.jalralor.snacks.view.EmptyView_;
import com.jalralor.snacks.view.item.PointsItemView_;

import java.io.IOException;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class PointsListFragment extends BaseCardListFragment<PointsLogInfo> {

	
	@Bean FinanceManager mFinaceManager;
	@Override protected Collection<PointsLogInfo> onLoadData(int index) throws IOException {
		// Pages come from the finance manager; an IOException propagates to the base list class.
		return mFinaceManager.getPointsList(getIndex());
	}

	@Override protected ArrayAdapter<PointsLogInfo> onCreateAdapter() {
		return new ViewBinderAdapter<PointsLogInfo>(PointsItemView_.class);
	}

	/**
	 * Tapping an entry does nothing.
	 */
	@Override protected void onItemClicked(PointsLogInfo clickedItem) {
		
	}

	@AfterViews void init() {
		setTitle("积分记录");
		// This text is shown in place of the list when there are no entries.
		mListView.setEmptyView(EmptyView_.build(App.get()).text("没有积分使用纪录"));
	}
}
