/*
 * Shows a local image while it uploads and overlays a progress spinner or a failed mark to reflect
 * the upload's state. upload() records the Uri, displays it, schedules it with UploadManager and
 * sets the first overlay from the manager's queues. After that, status events received while the
 * view is attached to a window update the overlay, and the done status stores the remote URL and
 * notifies the Listener. mUri ties the view to one upload, and every status query, retry and stop
 * goes through it.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.makeramen.RoundedImageView;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.UploadStatusChangedEvent;
import com.jalralor.snacks.manager.UploadManager;
import com.jalralor.utils.ImageLoaderUtils;

/**
 * UI for upload state, a status icon will shown on top of the image, indicating for pending, running, error, completed states.
 * This class depends on UploadManager & UploadStatusChangedEvent
 */
public class UploadStateImageView extends FrameLayout {

    /**
     * Uri of the current upload; null until upload() is called, and while it is null setStatus
     * hides both overlays whatever status it gets.
     */
    private Uri mUri = null;
    /**
     * Set only by a done event (status 3) for mUri and cleared by clearImage, so it stays null
     * until an upload finishes.
     */
    private String mRemoteUrl = null;
    /**
     * Drawable that clearImage restores; setImageResource replaces it.
     */
    private int mDefaultImageResId = R.drawable.photo;
    private Listener mListener = null;

    public UploadStateImageView(Context context) {
        super(context);
        initView(context);
    }

    public UploadStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Children are not cached: setStatus and getImageView look them up by id on each call.
        inflate(context, R.layout.view_upload_state_image, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Status events reach onEventMainThread only between this call and the unregister in
        // onDetachedFromWindow.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBusUtils.unregister(this);
    }

    // Interfaces

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {

        void uploadDone();

    }

    // Actions

    public void upload(Uri uri) {
        mUri = uri;

        ImageLoaderUtils.displayImage(uri, getImageView());

        UploadManager.scheduleUpload(uri);

        // Scheduling comes before updateStatus so the manager already knows the Uri and the
        // overlay starts as pending (1) or running (2) rather than none (0).
        updateStatus();
    }

    public String getRemoteUrl() throws DataNotReadyException {
        // Throws while the manager still reports mUri as uploading; otherwise returns mRemoteUrl,
        // which is still null unless a done event has arrived since the last clearImage.
        if (UploadManager.isUploading(mUri)) {
            throw new DataNotReadyException();
        }

        return mRemoteUrl;
    }

    public void onEventMainThread(UploadStatusChangedEvent event) {
        // Events for other Uris are ignored, so several of these views can listen to the same bus.
        if (event.isValidFor(mUri)) {
            // status 3: upload finished
            if (event.getStatus() == 3) {
                // Stored before setStatus and the listener call, so uploadDone can already read it
                // through getRemoteUrl or isUploaded.
                mRemoteUrl = event.getRemoteUri();
            }

            setStatus(event.getStatus());

            if (event.getStatus() == 3 && mListener != null) {
                mListener.uploadDone();
            }
        }
    }

    // Delegations

    public void setImageResource(int resId) {
        mDefaultImageResId = resId;

        final ImageView imageView = getImageView();

        // The stored default id is kept even when the image child is not found, so clearImage can
        // still use it later.
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public void setIsOval(boolean oval){
        getImageView().setOval(oval);
    }

    public void clearImage() {
        getImageView().setImageResource(mDefaultImageResId);
        // Stops the upload for mUri but keeps mUri, so later status events for that Uri are still
        // accepted.
        UploadManager.stopUploading(mUri);
        mRemoteUrl = null;
        setStatus(0);
    }

    public RoundedImageView getImageView() {
        // The cast expects the layout's image child to be a RoundedImageView.
        return (RoundedImageView) findViewById(R.id.image);
    }

    public boolean isUploading(){
        return UploadManager.isUploading(mUri);
    }

    public boolean isUploaded(){
        // True only after a done event stored a non-empty URL; an empty string counts as not
        // uploaded.
        return !TextUtils.isEmpty(mRemoteUrl);
    }

    private void updateStatus() {
        // Scheduled is checked first, so a Uri the manager reports as both scheduled and uploading
        // shows as pending; a Uri that is neither gets status 0.
        if (UploadManager.isScheduled(mUri)) {
            setStatus(1);
        } else if (UploadManager.isUploading(mUri)) {
            setStatus(2);
        } else {
            setStatus(0);
        }
    }

    // 0: none, 1: pending, 2: running, 3: done, 4: failed
    private void setStatus(int status) {
        ImageView failedMarkView = (ImageView) findViewById(R.id.failed_mark);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        // Returns early if the layout lacks either overlay view.
        if (failedMarkView == null || progressBar == null) return;

        // Both overlays are hidden first, so each case only turns on what it needs and an unknown
        // status leaves both hidden.
        failedMarkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        if (mUri != null) {
            switch (status) {
                case 0:
                case 3:
                    progressBar.setVisibility(View.GONE);
                    break;

                case 1:
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    progressBar.setVisibility(View.GONE);
                    failedMarkView.setVisibility(View.VISIBLE);

                    // Tapping the failed mark schedules the same Uri again; each failure event
                    // sets a new listener, replacing the previous one.
                    failedMarkView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UploadManager.scheduleUpload(mUri);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Thrown by getRemoteUrl while the upload is running; as a non-static inner class it can only
     * be created through a view instance.
     */
    public class DataNotReadyException extends Exception {

    }

}
