/*
 * Placeholder with an image and a caption, set through chained calls.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.empty_view)
public class EmptyView extends LinearLayout{

	public EmptyView(Context context) {
		super(context);
	}

	@ViewById
	ImageView mImageView;


	@ViewById
	TextView mTextView;


	/**
	 * Both setters return this for chaining and need mImageView and mTextView bound by layout
	 * inflation first.
	 */
	public EmptyView image(int resourse){
		mImageView.setImageResource(resourse);
		return this;
	}
	public EmptyView text(String text){
		mTextView.setText(text);
		return this;
	}

}
