/*
 * Feedback form widget holding a text box, an upload-state photo picker and a clear icon. Callers
 * attach click handlers through the chained setters and read the typed text with getText.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalralor.snacks.R;
import com.jalralor.widget.Widget;

public class FeedBackWidget extends Widget<FeedBackWidget> {

	UploadStateImageView uploadStateImageView;
	EditText feedbackEditText;
	ImageView imageClear;

	public FeedBackWidget(Context context) {
		super(context);
		init();
	}

	void init() {
		// The layout is set before the lookups below so that findViewById finds its children; the
		// photo view is then made non-oval and given the placeholder photo.
		content(R.layout.feedback_widget);
		uploadStateImageView = (UploadStateImageView) findViewById(R.id.feedbackPhoto);
		uploadStateImageView.setIsOval(false);
		uploadStateImageView.getImageView().setImageResource(R.drawable.photo);
		feedbackEditText = (EditText) findViewById(R.id.feedbackEditText);
		imageClear=(ImageView) findViewById(R.id.imageClear);
	}

	public String getText() {
		return feedbackEditText.getText().toString();
	}

	public UploadStateImageView getUploadStateImageView() {
		return uploadStateImageView;
	}

	public FeedBackWidget setOnUploadImageViewClick(View.OnClickListener onclick) {
		uploadStateImageView.setOnClickListener(onclick);
		return this;
	}

	public FeedBackWidget setOnClearImageClick(View.OnClickListener onclick){
		imageClear.setOnClickListener(onclick);
		return this;
	}

	public ImageView getImageClear() {
		return imageClear;
	}
}
