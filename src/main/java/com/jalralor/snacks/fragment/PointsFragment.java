/*
 * Shows the user's member level, points total and two links, built once when the views are ready.
 * One link opens the points history list and the other opens a web page explaining points, titled
 * "积分说明".
 */
package com.jalralor.snacks.fragment;

import android.view.View;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.TextNewsWidget;
import com.jalralor.widget.TextWidget;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class PointsFragment extends BaseWidgetFragment {

	@Bean UserManager mUserManager;
	@Bean GeneralInfoManager mGeneralInfoManager;

	@AfterViews  void init() {
		setTitle("我的积分");

		addWidget(new GroupWidget(App.get()).addWidget(new TextWidget(App.get()).title("会员等级").secondaryIcon(R.drawable.user_level, mUserManager.getUserLevel())));
		// The points are formatted as a whole number, so 120 becomes "120积分".
		addWidget(new GroupWidget(App.get()).addWidget(new TextWidget(App.get()).title("我的积分").secondaryText(String.format("%d积分", mUserManager.getUserPoints()))).addWidget(new TextNewsWidget(App.get()).title("积分记录").clickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PointsListFragment_.builder().build().showAsActivity();

			}
		})));
		addWidget(new GroupWidget(App.get()).addWidget(new TextNewsWidget(App.get()).title("积分说明").clickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The explanation URL is read from the general info manager at click time rather
				// than when the screen is built.
				WebFragment_.builder().title("积分说明").url(mGeneralInfoManager.getPointsUrl()).build().showAsActivity();
			}
		})));
	}
}
