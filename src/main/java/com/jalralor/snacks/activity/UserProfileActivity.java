/*
 * Shows and edits the signed-in user's profile. On start, init sets up field validators and the
 * photo helper, and generateItems fills the fields from the UserInfo stored by UserManager.
 * Tapping the avatar offers camera or gallery; the chosen image is rotated in the background if
 * its recorded degree is positive, then uploaded by the image view. Save checks every
 * CheckEditView in the layout, posts the fields to /user/update in the background, stores them
 * locally, posts LoggedInEvent and closes. The phone number is changed only through a verification
 * screen, and logout clears the stored user.
 */
package com.jalralor.snacks.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.snacks.helper.PhotoSelectHelper;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.snacks.view.UploadStateImageView;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.event.LoggedInEvent;
import com.jalralor.snacks.event.LoggedOutEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.ImageUtils;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.view.CheckEditView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_user_profile)
public class UserProfileActivity extends PinBaseActivity implements PhotoSelectHelper.Callback {

    /**
     * Routes the phone verification result to onVerifyPhoneNumDone.
     */
    private static final int REQUEST_CODE_VERIFY_PHONE_NUM = 1;
    @ViewById(R.id.userImage)
    UploadStateImageView userImage;

    @ViewById(R.id.name)
    CheckEditView name;

    @ViewById(R.id.receiver)
    CheckEditView receiver;

    @ViewById(R.id.address)
    CheckEditView address;

    @ViewById(R.id.button)
    Button button;

    @ViewById(R.id.editTel)
    View editTel;

    @ViewById(R.id.tel)
    TextView tel;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    private PhotoSelectHelper mPhotoSelectHelper;

    /**
     * Index 0 starts the camera and any other index opens the gallery, matching the check in
     * selectImage.
     */
    private String[] mDialogItems = {
            "拍照",
            "从手机相册选择"
    };

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("帐号信息");
        // The refresh listener is empty, so the pull layout only shows progress while update runs.
        ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(new int[]{0})
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {

                    }
                })
                .setup(mPullToRefreshLayout);

        userImage.setImageResource(R.drawable.ic_default_head);

        name.addDataValidator(new CheckEditView.NotEmptyValidator());
        // Nickname is required and limited to 1 to 20 characters; receiver and address may be
        // empty, up to 12 and 100.
        name.addDataValidator(new CheckEditView.CharLengthValidator(1, 20));
        name.setShouldShowIndicator(true);

        receiver.addDataValidator(new CheckEditView.CharLengthValidator(0, 12));
        receiver.setShouldShowIndicator(true);

        address.addDataValidator(new CheckEditView.CharLengthValidator(0, 100));
        address.setShouldShowIndicator(true);

        mPhotoSelectHelper = new PhotoSelectHelper(this, this);
    }

    @Click(R.id.userImage)
    void selectImage() {
        new AlertDialogFragment.Builder()
                .setItems(mDialogItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mPhotoSelectHelper.takePhoto();
                        } else {
                            mPhotoSelectHelper.selectPhoto();
                        }
                    }
                })
                .create()
                .show(this);
    }

    @Bean
    UserManager mUserManager;

    @AfterViews
    void generateItems() {
        UserInfo userInfo = mUserManager.getUserInfo();
        // With no stored user the fields stay blank and the logout button is never wired.
        if (userInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            ImageLoaderUtils.displayImage(userInfo.avatar, userImage.getImageView());
        }

        name.setText(userInfo.nickName);
        tel.setText(userInfo.loginMobile);
        receiver.setText(userInfo.consignee);
        address.setText(userInfo.deliveryAddress);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    @Click(R.id.editTel)
    void validatePhoneNum() {
        ValidatePhoneNumActivity_
                .intent(this)
                .startForResult(REQUEST_CODE_VERIFY_PHONE_NUM);
    }

    @OnActivityResult(REQUEST_CODE_VERIFY_PHONE_NUM)
    protected void onVerifyPhoneNumDone(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            UserInfo userInfo = mUserManager.getUserInfo();
            if (userInfo != null) {
                tel.setText(userInfo.loginMobile);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.user_menu, menu);
        MenuItem menuCouponItem = menu.findItem(R.id.menu_item_user);
        final TextView textView = ((TextView) MenuItemCompat.getActionView(menuCouponItem).findViewById(R.id.menu_text));
        textView.setText(ViewUtils.getTypeFaceString("保存"));
        menuCouponItem.setVisible(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving happens only when every CheckEditView in the layout passes.
                if (validate()) {
                    update();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Background
    void update() {
        try {
            // update runs on a background thread, so the spinner is toggled through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                }
            });
            UserInfo userInfo = mUserManager.getUserInfo();
            String avatar = userInfo.avatar;
            // A non-empty remote URL from the image view replaces the stored avatar; otherwise the
            // stored one is sent again.
            if (!TextUtils.isEmpty(userImage.getRemoteUrl())) {
                avatar = userImage.getRemoteUrl();
            }
            new Request()
                    .path("/user/update")
                    .param("nickName", name.getText().toString())
                    .param("avatar", avatar)
                    .param("mobile", tel.getText().toString())
                    .param("consignee", receiver.getText().toString())
                    .param("address", address.getText().toString())
                    .param("userInfoId", userInfo.userInfoId)
                    .post();

            // The local copy changes only after post() returns without an IOException; loginMobile
            // is left as stored, since the phone is changed through verification.
            userInfo.nickName = name.getText().toString();
            userInfo.deliveryAddress = address.getText().toString();
            userInfo.consignee = receiver.getText().toString();
            userInfo.avatar = avatar;
            mUserManager.saveUserInfo(userInfo); // 更新本地用户信息
            ToastUtils.showSuccessToast("更新成功");
            postUpdate();
        } catch (IOException e) {
            // On a network failure the screen stays open with its edits and nothing is saved
            // locally.
            ExceptionUtils.handleException(e);
        } catch (UploadStateImageView.DataNotReadyException e) {
            // This catch ends the save before the local store and postUpdate run.
            ToastUtils.showFailureToast("头像还在上传中，请稍候");
        } finally {
            // Runs on every path, so the spinner is cleared after both success and failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @UiThread
    void postUpdate() {
        // Posts LoggedInEvent rather than a profile event, so listeners reload user data as after
        // a login, then the screen closes.
        EventBus.getDefault().post(new LoggedInEvent());
        finish();
    }

    private void logout() {
        // The stored user is cleared before LoggedOutEvent is posted, so subscribers already find
        // no user.
        mUserManager.clearUserInfo();
        EventBus.getDefault().post(new LoggedOutEvent());
        finish();
        ToastUtils.showSuccessToast("退出成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results go to the helper, which calls back onPhotoSelected.
        mPhotoSelectHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(UserProfileUpdatedEvent event) {
        UserInfo userInfo = mUserManager.getUserInfo();
        if (userInfo != null && tel != null) {

        }
    }

    @Override
    public void onPhotoSelected(List<Uri> filePathList) {
        // Only the first Uri is used; the list must hold at least one entry.
        Uri uri = filePathList.get(0);
        // Only file Uris have a path whose rotation can be read; other schemes are uploaded
        // unchanged.
        if (TextUtils.equals(uri.getScheme(), "file")) {
            int degree = ImageUtils.readPictureDegree(uri.getPath());
            if (degree > 0) {
                degreeSaveImage(uri, degree);
            } else {
                userImage.upload(uri);
            }
        } else {
            userImage.upload(uri);
        }
    }

    @Background
    void degreeSaveImage(Uri uri, int degree) {
        // Compresses the file, rotates it by the degree, saves it, then hands the saved path to
        // the UI thread to upload.
        Bitmap bitmap = ImageUtils.compressImageFromFile(uri.getPath());
        saveSuccess(ImageUtils.saveBitmap(ImageUtils.rotaingImageView(degree, bitmap)));
    }

    @UiThread
    void saveSuccess(String path) {
        userImage.upload(Uri.fromFile(new File(path)));
    }

    public boolean validate() {
        return rValidate(findViewById(android.R.id.content));
    }

    /**
     * Depth-first walk from the content root: the first CheckEditView that fails returns false,
     * and remaining views are not checked. For example, an empty nickname fails NotEmptyValidator,
     * so validate() is false and update is skipped. An exception during the walk is caught and the
     * result is true.
     */
    private boolean rValidate(View view) {
        try {
            if (view instanceof CheckEditView) {    // 判断该View是否为CheckEditView
                if (!((CheckEditView) view).validate()) {
                    return false; // 不合法，则返回false
                }
            } else if (view instanceof ViewGroup) {    // 判断该View是否为ViewGroup
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    if (!rValidate(childView)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }
}
