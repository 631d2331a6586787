/*
 * Footer for a paged list that switches between four states, each setting the caption and whether
 * the progress bar shows. The tip and full states hide the spinner, while switching and loading
 * show it.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.foot_view)
public class FootView extends RelativeLayout {

	public FootView(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs from both constructors, so fonts are applied when the view is created.
	 */
	void init() {
		FontUtils.applyTo(this);
	}

	public FootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@ViewById
	TextView endTextView;
	@ViewById
	ProgressBar progressBar;

	/**
	 * Each state sets both views' visibility explicitly, so the states can be entered in any
	 * order.
	 */
	public void stateTip() {
		ViewUtils.visible(endTextView);
		ViewUtils.invisible(progressBar);
		endTextView.setText("继续拖动,查看下一分类");
	}

	public void stateSwich() {
		ViewUtils.visible(endTextView);
		ViewUtils.visible(progressBar);
		endTextView.setText("正在切换");
	}

	public void stateFull() {
		ViewUtils.visible(endTextView);
		ViewUtils.invisible(progressBar);
		endTextView.setText("已加载全部");
	}

	public void stateLoading() {
		ViewUtils.visible(endTextView);
		ViewUtils.visible(progressBar);
		endTextView.setText("正在加载");
	}

}
