/*
 * Shows a picked image while it uploads, and lays a progress bar or a retry mark over it according
 * to upload status events. upload() displays the Uri, schedules it with UploadManager and sets the
 * first status. The view listens on the event bus from attach to detach; onEventMainThread stores
 * the remote URL on success and notifies the listener. mUri is the key used by every UploadManager
 * query and event match, and mRemoteUrl holds the result read by getRemoteUrl() and isUploaded().
 */
package com.jalralor.lib.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.makeramen.RoundedImageView;
import com.jalralor.lib.event.UploadStatusChangedEvent;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.uploader.UploadManager;
import com.jalralor.lib.utils.EventBusUtils;
import com.jalralor.snacks.R;

public class UploadStateImageView extends FrameLayout {

	private Uri mUri = null;
	private String mRemoteUrl = null;
	/**
	 * clearImage() shows this image again; setImageResource() replaces it.
	 */
	private int mDefaultImageResId = R.drawable.ic_input_clear;

	private Listener mListener = null;

	public UploadStateImageView(Context context) {
		super(context);
		initView(context);
	}

	public UploadStateImageView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.view_upload_state_image, this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBusUtils.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBusUtils.unregister(this);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void upload(Uri uri) {
		mUri = uri;
		ImageLoaderUtils.displayImage(uri, getImageView());
		UploadManager.scheduleUpload(uri);
		// The status comes from UploadManager rather than being assumed: 1 if scheduled, 2 if
		// uploading, else 0.
		updateStatus();
	}

	/**
	 * Throws while the upload is in progress; otherwise returns mRemoteUrl, which stays null until
	 * a success event arrives and is cleared again by clearImage().
	 */
	public String getRemoteUrl() throws DataNotReadyException {
		if (UploadManager.isUploading(mUri)) {
			throw new DataNotReadyException();
		}
		return mRemoteUrl;
	}

	// status codes: 0 unknown, 1 scheduled, 2 uploading, 3 success, 4 failed
	public void onEventMainThread(UploadStatusChangedEvent event) {
		if (event.isValidFor(mUri)) {
			if (event.getStatus() == 3) {
				mRemoteUrl = event.getRemoteUri();
			}

			// mRemoteUrl is set before the listener runs, so a getRemoteUrl() or isUploaded() call
			// inside uploadDone() sees the new URL.
			setStatus(event.getStatus());

			if (event.getStatus() == 3 && mListener != null) {
				mListener.uploadDone();
			}
		}
	}

	public void setImageResource(int resId) {
		mDefaultImageResId = resId;
		ImageView iv = getImageView();
		if (iv != null) {
			iv.setImageResource(resId);
		}
	}

	public void setIsOval(boolean isOval) {
		getImageView().setOval(isOval);
	}

	public void clearImage() {
		getImageView().setImageResource(mDefaultImageResId);
		UploadManager.stopUploading(mUri);
		mRemoteUrl = null;
		setStatus(0);
	}

	public RoundedImageView getImageView() {
		return (RoundedImageView) findViewById(R.id.image);
	}

	public boolean isUploading() {
		return UploadManager.isUploading(mUri);
	}

	public boolean isUploaded() {
		return !TextUtils.isEmpty(mRemoteUrl);
	}

	private void updateStatus() {
		if (UploadManager.isScheduled(mUri)) {
			setStatus(1);
		} else if (UploadManager.isUploading(mUri)) {
			setStatus(2);
		} else {
			setStatus(0);
		}

	}

	private void setStatus(int status) {
		ImageView failedMark = (ImageView) findViewById(R.id.failed_mark);
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		// The indicators are looked up on each call; if the inflated layout lacks either one,
		// nothing changes.
		if (failedMark == null || progress == null) {
			return;
		}
		// Both indicators are hidden first, so each case only turns on what it needs; with no Uri
		// both stay hidden.
		failedMark.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		if (mUri == null) {
			return;
		}

		switch (status) {
		case 0:
		case 3:
			progress.setVisibility(View.GONE);
			break;

		case 1:
		case 2:
			progress.setVisibility(View.VISIBLE);
			break;

		case 4:
			progress.setVisibility(View.GONE);
			failedMark.setVisibility(View.VISIBLE);
			failedMark.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Retrying reschedules the same Uri; the indicator updates when the next
					// status event arrives.
					UploadManager.scheduleUpload(mUri);
				}
			});

			break;
		}
	}

	public interface Listener {
		public void uploadDone();
	}

	public class DataNotReadyException extends Exception {
	}
}
