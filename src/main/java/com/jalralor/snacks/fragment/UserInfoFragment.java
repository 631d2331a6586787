/*
 * Builds the account page from widgets: avatar, nickname, address management, wallet password and
 * mobile binding. The avatar goes through several steps. A tap opens selectImage,
 * PhotoSelectHelper takes or picks a photo, and onPhotoSelected gets it. A rotated file photo is
 * first straightened in the background. ProfileWidget uploads the image, and its uploadDone
 * callback calls saveUserImage, which saves the new URL both locally and remotely. Event handlers
 * refresh the nickname and the bound phone when other screens change them. Activity results come
 * in through onActivityResult and through OnActivityResultEvent.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.makeramen.RoundedImageView;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.OnActivityResultEvent;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.helper.PhotoSelectHelper;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.ProfileWidget;
import com.jalralor.snacks.view.UploadStateImageView;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.utils.ImageUtils;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.TextNewsWidget;
import com.jalralor.widget.TextWidget;
import com.jalralor.widget.TitleTextWidget;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/**
 * 用户信息Fragment
 * 
 */
@EFragment
public class UserInfoFragment extends BaseWidgetFragment implements
		PhotoSelectHelper.Callback {
	@Bean
	UserManager mUserManager;

	/**
	 * Kept so the profile-updated event and saveUserInfo can reach the nickname text.
	 */
	private TitleTextWidget mNickNameWidget;

	/**
	 * Created in init; both activity-result paths pass their results to it.
	 */
	private PhotoSelectHelper mPhotoSelectHelper;

	/**
	 * The order matters: index 0 takes a photo and any other index picks from the album, as
	 * selectImage checks.
	 */
	private String[] mDialogItems = { "拍照", "从手机相册选择" };

	/**
	 * The avatar widget; photo selection and background rotation both upload through it.
	 */
	private ProfileWidget widget;

	private GroupWidget mGroupWidget;

	/**
	 * Kept so the login event can refresh its phone text.
	 */
	TextWidget bindMobileWidget;

	TextWidget walletPassWidget;

	@AfterViews
	void init() {
		// The helper must exist before any activity result arrives, because both result handlers
		// use it without a null check.
		mPhotoSelectHelper = new PhotoSelectHelper(getActivity(), this);
		setTitle("账号信息");
		mGroupWidget = new GroupWidget(App.get());
		mGroupWidget.addWidget(widget = new ProfileWidget(App.get())
				.clickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						selectImage();
					}
				}));
		// Loads the avatar URL when logged in and shows the default image otherwise.
		RoundedImageView image = widget.getImageView().getImageView();
		putImage(image);
		// When an upload finishes, its remote URL goes into the profile. If the URL is not ready,
		// the DataNotReadyException is only printed and nothing is saved.
		widget.getImageView().setListener(
				new UploadStateImageView.Listener() {

					@Override
					public void uploadDone() {
						try {
							saveUserImage(widget.getImageView().getRemoteUrl());
						} catch (UploadStateImageView.DataNotReadyException e) {
							e.printStackTrace();
						}
					}
				});
		mGroupWidget.addWidget(
				mNickNameWidget = new TitleTextWidget(App.get())
						.title("昵称").text(mUserManager.getNickName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserUpdateNameFragment_.builder().build()
								.showAsActivity();
					}
				});
		addWidget(mGroupWidget);
		addWidget(new GroupWidget(App.get()).addWidget(
				new TextNewsWidget(App.get()).title("地址管理").clickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AddressListFragment_.builder()
										.isSelectAddress(false).build()
										.showAsActivity();
							}
						})));
		// The wallet-password secondary text is set once from isSetWalletPass, showing a blank
		// when set and "not set" otherwise.
		addWidget(new GroupWidget(App.get())
				.addWidget(
						walletPassWidget = new TextWidget(App.get())
								.title("钱包支付密码")
								.secondaryText(
										mUserManager.isSetWalletPass() ? " "
												: "未设置")
								.textRightMark(R.drawable.arrow_right)
								.clickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Three cases: with a password set, confirm and then
										// verify the old one; with no password and a balance of
										// exactly 0f, offer a top-up; otherwise go straight to
										// setting a password.
										if (mUserManager.isSetWalletPass()) {
											new AlertDialogFragment.Builder()
													.setMessage("确认修改支付密码？")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	WalletVerifyPassFragment_
																			.builder()
																			.build()
																			.showAsActivity();
																}
															})
													.setNegativeButton("取消",
															null).create()
													.show();
										} else if (mUserManager
												.getUserWalletAmount() == 0f) {
											new AlertDialogFragment.Builder()
													.setMessage(
															"您的钱包还没有钱呢，\r\n先去充值，再设置钱包支付密码吧!")
													.setPositiveButton(
															"去充值",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	WalletFragment_
																			.builder()
																			.build()
																			.showAsActivity();
																}
															})
													.setNegativeButton("取消",
															null).create()
													.show();

										} else {
											WalletSetPassFragment_.builder()
													.build().showAsActivity();
										}
									}
								}))
				.addWidget(
						bindMobileWidget = new TextWidget(App.get())
								.title("绑定手机号")
								.secondaryText(
										mUserManager.isBindMobile() ? mUserManager
												.getLoginPhoneNum() : "未绑定")
								.textRightMark(R.drawable.arrow_right)
								.clickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The already-bound branch opens phone validation with
										// ValidateInfo(2), and the unbound branch uses
										// ValidateInfo(3).
										if (mUserManager.isBindMobile()) {
											new AlertDialogFragment.Builder()
													.setMessage("修改绑定手机号?")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	ValidatePhoneFragment_
																			.builder()
																			.info(new ValidateInfo(
																					2))
																			.build()
																			.showAsActivity();
																}
															})
													.setNegativeButton("取消",
															null).create()
													.show();
										} else {
											ValidatePhoneFragment_.builder()
													.info(new ValidateInfo(3))
													.build().showAsActivity();
										}
									}
								})));
	}

	private void putImage(RoundedImageView image) {
		// The default avatar also serves as the placeholder while the remote image loads.
		if (mUserManager.isLoggedIn()) {
			ImageLoaderUtils.displayImage(mUserManager.getAvatarUrl(), image,
					R.drawable.ic_avatar_default);
		} else {
			image.setImageResource(R.drawable.ic_avatar_default);
		}
	}

	/**
	 * Saves locally before the remote update, so a failed remote call leaves the local profile
	 * already changed. The dialog is closed in finally either way.
	 */
	@Background
	void saveUserInfo() {
		try {
			showLoadingDialog();
			UserInfo userInfo = mUserManager.getUserInfo();
			userInfo.nickName = mNickNameWidget.getText().toString();
			mUserManager.saveUserInfo(userInfo);
			mUserManager.updateUserInfoToRemote(userInfo);
			ToastUtils.showSuccessToast("用户信息已更新");
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			dismissLoadingDialog();
		}
	}

	@Background
	void degreeSaveImage(Uri uri, int degree) {
		// Compresses, rotates by degree and writes a new file, then uploads that file on the UI
		// thread through saveSuccess.
		Bitmap bitmap = ImageUtils.compressImageFromFile(uri.getPath());
		saveSuccess(ImageUtils.saveBitmap(ImageUtils.rotaingImageView(degree,
				bitmap)));
	}

	@UiThread
	void saveSuccess(String path) {
		widget.upload(Uri.fromFile(new File(path)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gives the helper the result before the base class gets it.
		mPhotoSelectHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	void selectImage() {
		new AlertDialogFragment.Builder()
				.setItems(mDialogItems,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									mPhotoSelectHelper.takePhoto();
								} else {
									mPhotoSelectHelper.selectPhoto();
								}
							}
						}).create().show(this);
	}

	public void onEventMainThread(UserProfileUpdatedEvent data) {
		mNickNameWidget.text(mUserManager.getNickName());
	}

	@Override
	public void onPhotoSelected(List<Uri> filePathList) {
		// Uses only the first URI, so the list must have at least one entry.
		Uri uri = filePathList.get(0);
		// Only file URIs are checked for rotation, because the orientation is read from a file
		// path. A degree such as 90 sends the photo through degreeSaveImage, a degree of 0 uploads
		// it as is, and non-file URIs are uploaded directly.
		if (TextUtils.equals(uri.getScheme(), "file")) {
			int degree = ImageUtils.readPictureDegree(uri.getPath());
			if (degree > 0) {
				degreeSaveImage(uri, degree);
			} else {
				widget.upload(uri);
			}
		} else {
			widget.upload(uri);
		}
	}

	public void onEventMainThread(OnActivityResultEvent data) {
		mPhotoSelectHelper.onActivityResult(data.getRequestCode(),
				data.getResultCode(), data.getData());
	}

	public void onEventMainThread(LoggedEvent event) {
		// Recomputes the same text as in init, since logging in can change whether a mobile is
		// bound.
		bindMobileWidget.secondaryText(mUserManager.isBindMobile() ? mUserManager
				.getLoginPhoneNum() : "未绑定");
	}

	@Background
	void saveUserImage(String imageUrl) {
		try {
			showLoadingDialog();
			UserInfo userInfo = mUserManager.getUserInfo();
			userInfo.avatar = imageUrl;
			mUserManager.saveUserInfo(userInfo);
			mUserManager.updateUserInfoToRemote(userInfo);
			ToastUtils.showSuccessToast("用户信息已更新");
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			dismissLoadingDialog();
		}
	}

}
