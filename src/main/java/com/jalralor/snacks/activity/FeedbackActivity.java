/*
 * Collects a text comment and an optional photo for the order named by the order_no extra. It can
 * first share the comment to the social platform matching the user's login, then reports to the
 * server and closes with RESULT_CODE_SUCCESS. The photo flows feedbackPhoto → PhotoSelectHelper →
 * onPhotoSelected → cropImage → save, which writes a square bitmap to mPath and starts its upload
 * through mFeedbackPhoto. Sending runs upShareInfo in the background to get a URL from
 * Server.orderOrderShow. share then uses the visible, checked platform box and calls sendFeedback
 * once that share reports status 200, or at once when none is checked.
 */
package com.jalralor.snacks.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralor.snacks.helper.PhotoSelectHelper;
import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.view.UploadStateImageView;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ImageUtils;
import com.jalralor.snacks.utils.ShareUtils;
import com.jalralor.snacks.utils.ViewUtils;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_feedback)
public class FeedbackActivity extends PinBaseActivity implements PhotoSelectHelper.Callback {

    /**
     * Result code set only after the server call succeeds; callers test for it rather than
     * RESULT_OK.
     */
    public static final int RESULT_CODE_SUCCESS = 100;
    public static final String KEY_ORDER_NO = "order_no";

    @Extra(KEY_ORDER_NO)
    String mOrderNo;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;
    @ViewById(R.id.feedbackEditText)
    EditText mEditText;
    @ViewById(R.id.feedbackPhoto)
    UploadStateImageView mFeedbackPhoto;
    @ViewById(R.id.imageClear)
    View imageClear;
    @ViewById(R.id.feedbackSinaCheckBox)
    CheckBox feedbackSinaCheckBox;
    @ViewById(R.id.feedbackQzoneCheckBox)
    CheckBox feedbackQzoneCheckBox;
    @ViewById(R.id.feedbackWXCheckBox)
    CheckBox feedbackWXCheckBox;
    /**
     * Index 0 takes a photo and any other index picks an existing one, matching the which check in
     * feedbackPhoto.
     */
    private String[] mDialogItems = {"拍照", "从手机相册选择"};
    private PhotoSelectHelper mPhotoSelectHelper;
    /**
     * Created in initView; onActivityResult null-checks it before forwarding results.
     */
    ShareUtils mShareUtils;
    /**
     * Local file of the cropped photo: set by save, cleared by clearImage, and passed to the share
     * calls.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.act_title_feedback);
    }

    @AfterViews
    protected void initView() {
        ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(new int[]{0}).listener(
                new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                }).setup(mPullToRefreshLayout);
        mShareUtils = new ShareUtils(mContext);
        mFeedbackPhoto.setIsOval(false);
        // Exactly one share box is made visible, chosen by login platform; anything other than qq
        // or sina falls through to the WX box. share checks visibility, so hidden boxes never
        // count even when checked.
        if (TextUtils.equals(manager.loggedInPlatform(), "qq")) {
            feedbackQzoneCheckBox.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(manager.loggedInPlatform(), "sina")) {
            feedbackSinaCheckBox.setVisibility(View.VISIBLE);
        } else {
            feedbackWXCheckBox.setVisibility(View.VISIBLE);
        }
    }


    @Bean
    UserManager manager;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_menu, menu);

        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_feedback);
        View menuActionView = MenuItemCompat.getActionView(menuCouponItem);
        TextView menuText = (TextView) menuActionView.findViewById(R.id.menu_text);
        menuText.setText(ViewUtils.getTypeFaceString(Res.getString(R.string.nav_send_feedback)));
        menuCouponItem.setVisible(true);

        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses the untrimmed text, while upShareInfo trims it before
                // sending.
                if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                    upShareInfo();
                } else {
                    ToastUtils.showFailureToast("呃...说点什么吧！");
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Background
    void upShareInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshing(true);
            }
        });
        try {
            // getRemoteUrl throws DataNotReadyException while the photo upload is still running;
            // the send then stops with a wait message and the user must tap again.
            String imageUrl = mFeedbackPhoto.getRemoteUrl();
            String content = mEditText.getText().toString().trim();
            String url = Server.orderOrderShow(mOrderNo, imageUrl, content);
            share(url, mPath, content);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } catch (UploadStateImageView.DataNotReadyException e) {
            ToastUtils.showFailureToast("图片还在上传中，请稍候");
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @UiThread
    void share(String url, String path, String content) {
        if (feedbackWXCheckBox.getVisibility() == View.VISIBLE && feedbackWXCheckBox.isChecked()) {
            mShareUtils.shareToWX(content, url, path, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    mPullToRefreshLayout.setRefreshing(true);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity entity) {
                    if (200 == i) {
                        sendFeedback();
                    } else {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } else if (feedbackSinaCheckBox.getVisibility() == View.VISIBLE && feedbackSinaCheckBox.isChecked()) {
            // Unlike the WX branch, no url is passed here; the text gets a fixed suffix appended.
            mShareUtils.shareToWeibo(content + " @示例店铺", mPath, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    mPullToRefreshLayout.setRefreshing(true);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity entity) {
                    if (200 == i) {
                        sendFeedback();
                    } else {//分享SINA失败...
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } else if (feedbackQzoneCheckBox.getVisibility() == View.VISIBLE && feedbackQzoneCheckBox.isChecked()) {
            mShareUtils.shareToQZone(mEditText.getText().toString(), mPath, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    mPullToRefreshLayout.setRefreshing(true);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity entity) {
                    if (200 == i) {
                        sendFeedback();
                    } else {//分享QQ失败...
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } else {
            // With no share chosen, the feedback goes straight to the server.
            mPullToRefreshLayout.setRefreshing(true);
            sendFeedback();
        }
    }

    @Background
    protected void sendFeedback() {
        try {
            new Request().path("/order/show_callback").param("orderNo", mOrderNo).post();
            ToastUtils.showSuccessToast(R.string.toast_send_feedback_succeed);
            setResult(RESULT_CODE_SUCCESS);
            finish();
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Click(R.id.feedbackPhoto)
    void feedbackPhoto() {
        // A new helper is built on each tap and kept in the field so onActivityResult can forward
        // the camera or gallery result to it.
        mPhotoSelectHelper = new PhotoSelectHelper(this, this);
        new AlertDialogFragment.Builder().setItems(mDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mPhotoSelectHelper.takePhoto();
                } else {
                    mPhotoSelectHelper.selectPhoto();
                }
            }
        }).create().show(mContext);
    }

    @Override
    public void onPhotoSelected(List<Uri> uriList) {
        Uri picUri = uriList.get(0);
        String path;
        if (TextUtils.equals(picUri.getScheme(), "file")) {
            path = picUri.getPath();
        } else {
            path = getRealPathFromURI(picUri);
        }
        cropImage(path);
    }

    @Background
    void save(Bitmap bitmap) {
        mPath = ImageUtils.saveBitmap(bitmap);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri path = Uri.fromFile(new File(mPath));
                imageClear.setVisibility(View.VISIBLE);
                mFeedbackPhoto.getImageView().setImageURI(path);
                mFeedbackPhoto.upload(path);
            }
        });
    }

    @Click(R.id.imageClear)
    void clearImage() {
        imageClear.setVisibility(View.GONE);
        mFeedbackPhoto.clearImage();
        mPath = null;
    }

    /**
     * 裁剪图片
     */
    void cropImage(String path) {
        // Rotates when readPictureDegree reports a positive angle, so the crop is taken from the
        // rotated image.
        int degree = ImageUtils.readPictureDegree(path);
        Bitmap bm = ImageUtils.compressImageFromFile(path);
        if (degree > 0) {
            bm = ImageUtils.rotaingImageView(degree, bm);
        }
        //居中裁剪
        Bitmap tmp;
        // Takes the largest centred square. For 800×600 the x offset is 400 − 300 = 100 and the
        // square is 600×600; for 600×800 the y offset is 100 instead. Odd sizes round down in the
        // integer division.
        if (bm.getWidth() >= bm.getHeight()) {
            tmp = Bitmap.createBitmap(
                    bm,
                    bm.getWidth() / 2 - bm.getHeight() / 2,
                    0,
                    bm.getHeight(),
                    bm.getHeight()
            );
        } else {
            tmp = Bitmap.createBitmap(
                    bm,
                    0,
                    bm.getHeight() / 2 - bm.getWidth() / 2,
                    bm.getWidth(),
                    bm.getWidth()
            );
        }
        save(tmp);
    }

    /**
     * managedQuery ties the cursor to the activity's lifecycle; the first row's _data column is
     * returned as the file path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {"_data"};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPhotoSelectHelper != null) {
            mPhotoSelectHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (mShareUtils != null) {
            mShareUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}
