/*
 * Collects feedback on one order: two ratings, a text note of at most 140 characters and an
 * optional photo. The photo is taken or picked through PhotoSelectHelper, cropped to a centered
 * square, saved to a file and uploaded by the widget's UploadStateImageView. The menu action
 * checks the inputs. upShareInfo then posts the ratings, text and uploaded image URL to
 * /order/show, and sendFeedback calls /order/show_callback, posts FeedBackSuccessEvent and
 * finishes. Activity results reach the helper through onEventMainThread.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.event.OnActivityResultEvent;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.FeedBackSuccessEvent;
import com.jalralor.snacks.helper.PhotoSelectHelper;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ImageUtils;
import com.jalralor.snacks.view.FeedBackWidget;
import com.jalralor.snacks.view.UploadStateImageView;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.RatingBarWidget;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class OrderFeedBackFragment extends BaseWidgetFragment implements PhotoSelectHelper.Callback {

    RatingBarWidget mDishRatingBarWidget;
    RatingBarWidget mDeliveryRatingBarWidget;
    FeedBackWidget mFeedBackWidget;

    @FragmentArg
    String mOrderNo;

    /**
     * Five labels for each rating bar, passed to bindData in this order.
     */
    String[] dishDesps = new String[] { "不能吃", "难吃", "一般", "不错", "极好的" };
    String[] deliviryDesps = new String[] { "乌龟", "走路", "自行车", "跑车", "闪电" };

    PhotoSelectHelper mPhotoSelectHelper;
    private String mPath;

    /**
     * The order matters: feedbackPhoto treats item 0 as taking a photo, item 1 as picking from the
     * gallery and any other item as cancel.
     */
    String[] mDialogItems = { "拍照", "从手机相册选择", "取消" };

    @AfterViews
    void init() {
        setTitle("体验反馈");
        addMenuItem("写好了,走你", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The checks run in order and stop at the first one that fails. That check shows a
                // failure toast and the listener returns true. Only when both rating checks, the
                // empty check and the 140-character limit all pass is upShareInfo started.
                if (mDishRatingBarWidget.checked())
                    ToastUtils.showFailureToast("请选择美味指数");
                else if (mDeliveryRatingBarWidget.checked())
                    ToastUtils.showFailureToast("请选择配送速度");
                else if (TextUtils.isEmpty(mFeedBackWidget.getText()))
                    ToastUtils.showFailureToast("呃...说点什么吧");
                else if (mFeedBackWidget.getText().length() > 140)
                    ToastUtils.showFailureToast("最多只能写140字噢");
                else {
                    upShareInfo();
                    return false;
                }

                return true;
            }
        });
        addWidget(new GroupWidget(App.get())
                .addWidget(
                        mDishRatingBarWidget = new RatingBarWidget(App.get()).title("美味指数").bindData(
                                dishDesps))
                .addWidget(
                        mDeliveryRatingBarWidget = new RatingBarWidget(App.get()).title("配送速度")
                                .bindData(deliviryDesps))
                .addWidget(
                        mFeedBackWidget = new FeedBackWidget(App.get())
                                .setOnClearImageClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearImage();
                                    }
                                }).setOnUploadImageViewClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        feedbackPhoto();
                                    }
                                })));
    }

    void feedbackPhoto() {
        // A new helper is created each time the dialog opens. onEventMainThread forwards activity
        // results to the current helper, which then calls onPhotoSelected on this fragment.
        mPhotoSelectHelper = new PhotoSelectHelper(getActivity(), this);
        AlertDialogFragment dialog = new AlertDialogFragment.Builder().setItems(mDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mPhotoSelectHelper.takePhoto();
                        } else if (which == 1) {
                            mPhotoSelectHelper.selectPhoto();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).create();
        dialog.show();
    }

    @Background
    void upShareInfo() {
        try {
            showLoadingDialog();

            // getRemoteUrl throws DataNotReadyException while the photo upload is still running.
            // That exception is caught below with a toast asking the user to wait, and nothing is
            // posted.
            String imageUrl = mFeedBackWidget.getUploadStateImageView().getRemoteUrl();
            String text = mFeedBackWidget.getText().toString().trim();

            String result = (String) new Request().path("/order/show").param("orderNo", mOrderNo)
                    .param("image", imageUrl).param("content", text)
                    .param("tasteLevel", mDishRatingBarWidget.getLevel())
                    .param("deliveryLevel", mDeliveryRatingBarWidget.getLevel()).post();

            // The callback request runs as a separate background task only after /order/show
            // returns without an exception. It also closes the loading dialog in its own finally
            // block.
            sendFeedback();

        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            Log.d("result", "exception " + e);

        } catch (UploadStateImageView.DataNotReadyException e) {
            ToastUtils.showFailureToast("图片还在上传中，请稍候");
        } finally {
            dismissLoadingDialog();
        }
    }

    @Background
    protected void sendFeedback() {
        try {
            new Request().path("/order/show_callback").param("orderNo", mOrderNo).post();
            ToastUtils.showSuccessToast("吐槽成功");
            EventBusUtils.post(new FeedBackSuccessEvent(mOrderNo));
            finish();
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onPhotoSelected(List<Uri> uriList) {
        // Only the first selected image is used. A file: URI already holds a path, and other URIs
        // are resolved through the media store.
        Uri picUri = uriList.get(0);
        String path;
        if (TextUtils.equals(picUri.getScheme(), "file"))
            path = picUri.getPath();
        else
            path = getRealPathFromURI(picUri);
        cropImage(path);
    }

    @Background
    void save(Bitmap bitmap) {
        // The bitmap is written on a background thread. The view changes and the upload start have
        // to run on the UI thread, and they read the mPath set just before.
        mPath = ImageUtils.saveBitmap(bitmap);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.fromFile(new File(mPath));
                mFeedBackWidget.getImageClear().setVisibility(View.VISIBLE);
                mFeedBackWidget.getUploadStateImageView().getImageView().setImageURI(uri);
                // Starting the upload here is what lets upShareInfo later read a remote URL.
                mFeedBackWidget.getUploadStateImageView().upload(uri);
            }
        });
    }

    /**
     * Hides the clear button, drops the image from the upload view and restores the placeholder
     * photo drawable.
     */
    void clearImage() {
        mFeedBackWidget.getImageClear().setVisibility(View.GONE);
        mFeedBackWidget.getUploadStateImageView().clearImage();
        mFeedBackWidget.getUploadStateImageView().setImageResource(R.drawable.photo);
    }

    void cropImage(String path) {
        int digree;
        Bitmap cropBmp;
        // When the angle read from the file is positive, the bitmap is rotated first, so the
        // square is cut from the upright picture.
        digree = ImageUtils.readPictureDegree(path);
        Bitmap bm = ImageUtils.compressImageFromFile(path);
        if (digree > 0) {
            bm = ImageUtils.rotaingImageView(digree, bm);
        }
        // Cuts the largest centered square. For a 400x300 bitmap, x = 200 - 150 = 50 and y = 0,
        // giving 300x300. For a 300x400 bitmap, x = 0 and y = 50.
        if (bm.getWidth() >= bm.getHeight()) {
            cropBmp = Bitmap.createBitmap(bm, bm.getWidth() / 2 - bm.getHeight() / 2, 0,
                    bm.getHeight(), bm.getHeight());
        } else {
            cropBmp = Bitmap.createBitmap(bm, 0, bm.getHeight() / 2 - bm.getWidth() / 2,
                    bm.getWidth(), bm.getWidth());
        }

        save(cropBmp);
    }

    @SuppressWarnings("deprecation")
    public String getRealPathFromURI(Uri contentUri) {
        // Reads the DATA column from the first row of the media query and returns it as the file
        // path.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public void onEventMainThread(OnActivityResultEvent event) {
        // Passes the request code, result code and intent through unchanged to the helper assigned
        // in feedbackPhoto.
        mPhotoSelectHelper.onActivityResult(
                event.getRequestCode(),
                event.getResultCode(),
                event.getData());
    }

}
