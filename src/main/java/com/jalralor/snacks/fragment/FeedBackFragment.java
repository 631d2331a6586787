/*
 * Collects a text complaint about one order (mOrderNo), with an optional photo and an optional
 * share to the platform the user logged in with. The photo path is: click, PhotoSelectHelper,
 * onPhotoSelected, cropImage, save on a background thread, then upload through
 * UploadStateImageView. Submitting runs upShareInfo in the background, which posts the text and
 * the uploaded image URL to /order/show. It then calls share on the UI thread, which either shares
 * first or goes straight to sendFeedback. sendFeedback confirms with /order/show_callback, posts
 * FeedBackSuccessEvent and closes the screen. The loading dialog opened in upShareInfo is closed
 * either in its catch blocks or in sendFeedback's finally block.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.event.OnActivityResultEvent;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.FeedBackSuccessEvent;
import com.jalralor.snacks.helper.PhotoSelectHelper;
import com.jalralor.snacks.helper.ShareHelper;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ImageUtils;
import com.jalralor.snacks.view.UploadStateImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_feedback)
public class FeedBackFragment extends PinBaseFragment implements PhotoSelectHelper.Callback {
   public static final String KEY_ORDER_NO = "order_no";
   @FragmentArg
   String mOrderNo;
   @ViewById(R.id.ptr_layout)
   LinearLayout mPullToRefreshLayout;
   @Bean
   UserManager manager;

   @ViewById(R.id.feedbackWXCheckBox)
   CheckBox feedbackWXCheckBox;

   @ViewById(R.id.feedbackQzoneCheckBox)
   CheckBox feedbackQzoneCheckBox;

   @ViewById(R.id.feedbackSinaCheckBox)
   CheckBox feedbackSinaCheckBox;

   @ViewById(R.id.feedbackEditText)
   EditText mEditText;

   @ViewById(R.id.feedbackPhoto)
   UploadStateImageView mFeedbackPhoto;

   @ViewById(R.id.imageClear)
   View imageClear;

   PhotoSelectHelper mPhotoSelectHelper;


   /**
    * The positions match the which index checked in feedbackPhoto: 0 takes a photo, 1 picks from
    * the gallery, 2 dismisses.
    */
   String[] mDialogItems = {"拍照", "从手机相册选择", "取消"};
   /**
    * Path of the last cropped and saved image; clearImage sets it back to null, and share reads it
    * as the image to share.
    */
   private String mPath;

   ShareHelper mShareUtils;

   @AfterViews
   protected void init() {
      setTitle("订单吐槽");
      addMenuItem("写好了，走你", new MenuItem.OnMenuItemClickListener() {
         @Override
         public boolean onMenuItemClick(MenuItem item) {
            // The check uses the untrimmed text, so whitespace-only input passes here even though
            // upShareInfo sends the trimmed content.
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
               upShareInfo();
            } else {
               ToastUtils.showFailureToast("呃...说点什么吧！");

            }
            return true;
         }
      });
      mShareUtils = new ShareHelper(getActivity());
      mFeedbackPhoto.setIsOval(false);
      mFeedbackPhoto.setImageResource(R.drawable.ic_feedback_photo);
      // The login platform key makes at most one share checkbox visible; any other value leaves
      // all three hidden, and share then goes straight to sendFeedback.
      Log.d("result", " plat form is " + manager.loggedInPlatform());
      if (TextUtils.equals(manager.loggedInPlatform(), "qq")) {
         feedbackQzoneCheckBox.setVisibility(View.VISIBLE);
      } else if (TextUtils.equals(manager.loggedInPlatform(), "weibo")) {
         feedbackSinaCheckBox.setVisibility(View.VISIBLE);
      } else if (TextUtils.equals(manager.loggedInPlatform(), "weixin")) {
         feedbackWXCheckBox.setVisibility(View.VISIBLE);
      }
   }


   @Background
   void upShareInfo() {
      try {
         showLoadingDialog();
         // Throws DataNotReadyException while the photo upload is still running, which the second
         // catch turns into a "please wait" toast.
         String imageUrl = mFeedbackPhoto.getRemoteUrl();
         String content = mEditText.getText().toString().trim();
         // The response of post() is cast to String and passed to share as its url argument.
         String url = (String) new Request().path("/order/show")
                 .param("orderNo", mOrderNo)
                 .param("image", imageUrl)
                 .param("content", content)
                 .post();
         // share is @UiThread, so this call from the background thread is posted to the main
         // thread.
         share(url, mPath, content);

      } catch (IOException e) {
         // The loading dialog is dismissed here on failure; on success it stays open until
         // sendFeedback's finally block.
         dismissLoadingDialog();
         ExceptionUtils.handleException(e);
         Log.d("result", "exception " + e);
      } catch (UploadStateImageView.DataNotReadyException dne) {
         dismissLoadingDialog();
         ToastUtils.showFailureToast("图片还在上传中，请稍候");
      }
   }

   @UiThread
   void share(String url, String showImage, String content) {
      // Platforms are checked in the order WX, Sina, Qzone, and the first visible, checked box
      // decides the path; init makes at most one of them visible.
      if (feedbackWXCheckBox.getVisibility() == View.VISIBLE) {
         if (feedbackWXCheckBox.isChecked()) {
            // Sharing to WeChat is not wired up; nothing is sent in this case
            return;
         }
      }

      if (feedbackSinaCheckBox.getVisibility() == View.VISIBLE) {
         if (feedbackSinaCheckBox.isChecked()) {
            // The post text gets a fixed suffix. The image is read from mPath, which is the same
            // value upShareInfo passed as showImage.
            mShareUtils.shareToWeibo(content + " @示例店铺", mPath, new SocializeListeners.SnsPostListener() {
               @Override
               public void onStart() {
               }

               @Override
               public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                  // Only code 200 goes on to sendFeedback; any other code leaves the feedback
                  // unconfirmed.
                  if (200 == i) {
                     sendFeedback();
                  }
               }
            });
            return;
         }
      }

      if (feedbackQzoneCheckBox.getVisibility() == View.VISIBLE) {
         if (feedbackQzoneCheckBox.isChecked()) {
            mShareUtils.shareToQZone(content, mPath, new SocializeListeners.SnsPostListener() {
               @Override
               public void onStart() {
               }

               @Override
               public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                  if (200 == i) {
                     sendFeedback();
                  }
               }
            });
            return;
         }
      }

      // Reached when no share checkbox is visible and checked, so the feedback is confirmed
      // without sharing.
      sendFeedback();
   }

   /**
    * Runs in the background for the network call. The posted event carries the order number so
    * other screens can react, and finally always closes the loading dialog from upShareInfo.
    */
   @Background
   protected void sendFeedback() {
      try {
         new Request().path("/order/show_callback")
                 .param("orderNo", mOrderNo)
                 .post();
         ToastUtils.showSuccessToast("吐槽成功");
         EventBusUtils.post(new FeedBackSuccessEvent(mOrderNo));
         finish();
      } catch (Exception e) {
         ExceptionUtils.handleException(e);
      } finally {
         dismissLoadingDialog();
      }
   }


   @Click(R.id.feedbackPhoto)
   void feedbackPhoto() {
      // A new helper replaces any earlier one on each click; activity results go only to the
      // latest.
      mPhotoSelectHelper = new PhotoSelectHelper(getActivity(), this);
      AlertDialogFragment dialog = new AlertDialogFragment.Builder()
              .setItems(mDialogItems,
                      new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                               mPhotoSelectHelper.takePhoto();
                            } else if (which == 1) {
                               mPhotoSelectHelper.selectPhoto();
                            } else {
                               dialogInterface.dismiss();
                            }
                         }
                      }
              )
              .create();
      dialog.show();
   }


   @Override
   public void onPhotoSelected(List<Uri> uriList) {
      // Only the first URI is used; an empty list would throw here.
      Uri picUri = uriList.get(0);
      String path;
      // For file URIs the path is taken straight from the URI; other schemes are resolved through
      // the media store query.
      if (TextUtils.equals(picUri.getScheme(), "file")) {
         path = picUri.getPath();
      } else {
         path = getRealPathFromURI(picUri);
      }
      cropImage(path);
   }

   @Background
   void save(Bitmap bitmap) {
      // Saving runs in the background. The view updates then move to the UI thread because they
      // touch widgets.
      mPath = ImageUtils.saveBitmap(bitmap);
      getActivity().runOnUiThread(
              new Runnable() {
                 @Override
                 public void run() {
                    Uri uri = Uri.fromFile(new File(mPath));
                    imageClear.setVisibility(View.VISIBLE);
                    mFeedbackPhoto.getImageView().setImageURI(uri);
                    // Once the upload starts, getRemoteUrl throws DataNotReadyException until it
                    // finishes, which blocks submitting until then.
                    mFeedbackPhoto.upload(uri);
                 }
              }
      );
   }

   @Click(R.id.imageClear)
   void clearImage() {
      imageClear.setVisibility(View.GONE);
      mFeedbackPhoto.clearImage();
      mPath = null;
   }

   // Rotates the picture upright and crops a centered square
   void cropImage(String path) {
      // Runs on the caller's thread. The source is decoded compressed, and the EXIF rotation is
      // applied only when the degree is positive.
      int degree = ImageUtils.readPictureDegree(path);
      Bitmap src = ImageUtils.compressImageFromFile(path);

      Bitmap result;
      if (degree > 0) {
         src = ImageUtils.rotaingImageView(degree, src);
      }
      // For example, an 800x600 source crops from x = 400 - 300 = 100 to a 600x600 square, and a
      // 600x800 source crops from y = 100.
      if (src.getWidth() >= src.getHeight()) {
         result = Bitmap.createBitmap(src, src.getWidth() / 2 - src.getHeight() / 2, 0, src.getHeight(), src.getHeight());
      } else {
         result = Bitmap.createBitmap(src, 0, src.getHeight() / 2 - src.getWidth() / 2, src.getWidth(), src.getWidth());
      }
      save(result);
   }

   public String getRealPathFromURI(Uri contentUri) {
      String[] proj = {MediaStore.Images.Media.DATA};
      // Asks only for the DATA column, which holds the file path. managedQuery leaves the cursor's
      // lifecycle to the activity, and moveToFirst assumes at least one row comes back.
      Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      return cursor.getString(column_index);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every result goes to both helpers, each checked for null because they are created lazily.
      if (mPhotoSelectHelper != null) {
         mPhotoSelectHelper.onActivityResult(requestCode, resultCode, data);
      }
      if (mShareUtils != null) {
         mShareUtils.onActivityResult(requestCode, resultCode, data);
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * The event path forwards to the same two helpers but does not call super.
    */
   public void onEventMainThread(OnActivityResultEvent event) {
      if (mPhotoSelectHelper != null) {
         mPhotoSelectHelper.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
      }
      if (mShareUtils != null) {
         mShareUtils.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
      }
   }
}
