/*
 * Builds a settings screen as a stack of widget groups: clear the image cache, share the app, rate
 * it, open the help page, check for updates, and log out if a user is logged in. Each click
 * handler calls one method here. share() creates a ShareHelper on first use. Activity results
 * reach that helper through activityResult, which both onActivityResult and the
 * OnActivityResultEvent handler call. After a successful share to SINA or WEIXIN_CIRCLE,
 * shareCallback reports the platform to the server on a background thread.
 */
package com.jalralor.snacks.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.OnActivityResultEvent;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.GeneralInfo;
import com.jalralor.snacks.helper.LoginHelper;
import com.jalralor.snacks.helper.ShareHelper;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.FileSizeUtils;
import com.jalralor.snacks.utils.FileUtils;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.utils.Logger;
import com.jalralor.widget.ButtonWidget;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.TextNewsWidget;
import com.jalralor.widget.TextWidget;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class ExtraInfoFragment extends BaseWidgetFragment implements LoginHelper.ILoginStatus {

   @Bean
   GeneralInfoManager mGeneralInfoManager;

   @Bean
   UserManager mUserManager;

   /**
    * Kept as a field so the confirm-dialog callback can change the cache size text after the
    * widget has been built.
    */
   TextWidget mTextWidget;

   /**
    * Stays null until share() first runs, which is why activityResult checks it before forwarding.
    */
   ShareHelper mShareHelper;

   @AfterViews
   void init() {
      setTitle("设置");
      helper = new LoginHelper(getActivity(), this);

      // The cache size shown as secondary text is read once, from the "images" cache directory,
      // when the views are set up; it is not refreshed while the screen stays open.
      addWidget(new GroupWidget(App.get()).addWidget(
              mTextWidget = new TextWidget(App.get())
                      .icon(R.drawable.ic_clear_cache)
                      .title("清除使用缓存")
                      .textRightMark(R.drawable.arrow_right)
                      .secondaryText(FileSizeUtils.getAutoFileOrFilesSize(ImageLoaderUtils.getCacheDirectory(App.get(), "images").getPath()))
                      .clickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                            new AlertDialogFragment.Builder().setTitle("清理缓存 ").setMessage("要清除所有缓存数据吗？").setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                          // The label is set to zero before deleteCache runs.
                                          // Because deleteCache runs in the background, the label
                                          // changes at once and does not wait for, or reflect, how
                                          // the deletion turns out.
                                          mTextWidget.secondaryText(" 0B");
                                          deleteCache();
                                       }
                                    }
                            ).setNegativeButton("取消", null).create().show();
                         }
                      })
      ));
      addWidget(new GroupWidget(App.get())
                      .addWidget(
                              new TextNewsWidget(App.get())
                                      .icon(R.drawable.ic_share)
                                      .title("分享给好友")
                                      .clickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                            share();
                                         }
                                      })
                      )
                      .addWidget(
                              new TextNewsWidget(App.get())
                                      .icon(R.drawable.ic_rating)
                                      .title("支持评价")
                                      .clickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                            rateApp();
                                         }
                                      })
                      )
                      .addWidget(
                              new TextNewsWidget(App.get())
                                      .icon(R.drawable.ic_help)
                                      .title("帮助中心")
                                      .clickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                            // The help URL is read from GeneralInfoManager on each
                                            // click, not stored when the screen is built.
                                            WebFragment_.builder().title("帮助中心")
                                                    .url(mGeneralInfoManager.getHelpCenterUrl())
                                                    .build().showAsActivity();
                                         }
                                      })
                      )
                      .addWidget(
                              new TextNewsWidget(App.get())
                                      .icon(R.drawable.ic_version_info)
                                      .title("版本" + App.get().getVersionName())
                                      .clickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                            checkUpdate();
                                         }
                                      })
                      )
      );

      // Whether the logout button appears depends on the login state during init; logging in or
      // out later does not add or remove it.
      addWidgetIf(mUserManager.isLoggedIn(),
              new ButtonWidget(App.get())
                      .marginTopResId(R.dimen.view_margin_vertical)
                      .text("退出登录")
                      .noDivider()
                      .click(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                            // Logs out, confirms with a toast, then finishes, so the user never
                            // sees this screen built for the old login state.
                            mUserManager.logout();
                            ToastUtils.showSuccessToast("已退出登录");
                            finish();
                         }
                      })
      );
   }

   @Background
   protected void deleteCache() {
      File cache = ImageLoaderUtils.getCacheDirectory(App.get(), "images");
      if (cache != null) {
         FileUtils.deleteFile(cache);
      }
   }

   public void share() {
      // The helper and its listener are built once and reused on later clicks, so only one
      // listener is ever registered.
      if (mShareHelper == null) {
         mShareHelper = new ShareHelper(getActivity());
         mShareHelper.setShareListener(
                 new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int code, SocializeEntity socializeEntity) {
                       // Only code 200 counts as success. Of the successful shares, only SINA and
                       // WEIXIN_CIRCLE are reported, as "sina" and "wxtimeline"; other platforms
                       // just get the toast.
                       if (code == 200) {
                          ToastUtils.showSuccessToast("分享成功");
                          if (share_media == SHARE_MEDIA.SINA) {
                             shareCallback("sina");
                          } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                             shareCallback("wxtimeline");
                          }
                       } else {
                          ToastUtils.showFailureToast("分享失败");
                       }
                    }
                 }
         );
      }
      // Share content is read from GeneralInfoManager on every call, so each share uses the latest
      // values it holds.
      GeneralInfo.ShareContent generalInfo = mGeneralInfoManager.getShareContent();

      UMImage image = new UMImage(App.get(), generalInfo.shareImage);
      // shareWeixin fills both the second and fourth arguments, and the final flag is false, while
      // GiftFragment passes its shareSms text there and true.
      mShareHelper.share(generalInfo.shareTitle, generalInfo.shareWeixin,
              generalInfo.shareWeibo, generalInfo.shareWeixin, generalInfo.shareUrl, image, false);
   }

   /**
    * Shared by both result paths; the null check covers results that arrive before share() has
    * ever built the helper.
    */
   public void activityResult(int requestCode, int resultCode, Intent data) {
      if (mShareHelper != null) {
         mShareHelper.onActivityResult(requestCode, resultCode, data);
      }
   }

   public void onEventMainThread(OnActivityResultEvent event) {
      activityResult(event.getRequestCode(), event.getResultCode(), event.getData());
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The helper gets the result before the superclass does.
      activityResult(requestCode, resultCode, data);
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * LoginHelper callback; nothing on this screen reacts to the outcome.
    */
   @Override
   public void onSuccess() {

   }

   @Override
   public void onFail() {

   }

   LoginHelper helper;


   /**
    * Runs in the background because post() does network I/O. An IOException is only logged, since
    * the user has already seen the success toast.
    */
   @Background
   void shareCallback(String plat) {
      try {
         new Request().path("/share/callback")
                 .param("plat", plat)
                 .post();
      } catch (IOException e) {
         Logger.e(TAG, e);
      }
   }

   @Override
   public void onUserInfoLoading() {
   }

   /**
    * Tries the market: URI first. If no activity handles it, it falls back to the https details
    * page, and if that fails too it shows a failure toast.
    */
   private void rateApp() {
      try {
         Intent rateIntent = new Intent(Intent.ACTION_VIEW);
         rateIntent.setData(Uri.parse("market://details?id=" + App.get().getPackageName()));
         startActivity(rateIntent);
      } catch (ActivityNotFoundException e) {
         try {
            Uri uri = Uri.parse("https://market.android.com/details?id=" + App.get().getPackageName());
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(rateIntent);
         } catch (Exception ex) {
            ToastUtils.showFailureToast(R.string.toast_no_market_app);
         }
      }
   }

   /**
    * For this check only, updates are allowed on any network and the automatic popup is off, so
    * the listener below decides what to show.
    */
   private void checkUpdate() {
      showLoadingDialog();
      UmengUpdateAgent.setUpdateOnlyWifi(false);
      UmengUpdateAgent.setUpdateAutoPopup(false);
      UmengUpdateAgent.update(getActivity());
      UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
         @Override
         public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // The loading dialog is dismissed for every status, including values the switch does
            // not match, which show nothing else.
            dismissLoadingDialog();
            switch (updateStatus) {
               case 0: //has update
                  UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                  break;
               case 1: //has no update
                  ToastUtils.showSuccessToast(R.string.toast_no_update);
                  break;
               case 2: //none wifi
                  ToastUtils.showFailureToast(R.string.toast_please_connect_wifi);
                  break;
               case 3: //time out
                  ToastUtils.showFailureToast(R.string.toast_network_timeout);
                  break;
            }
            // Restores Wi-Fi-only checking and the automatic popup, and clears the listener, so
            // later update checks do not call back into this fragment.
            UmengUpdateAgent.setUpdateOnlyWifi(true);
            UmengUpdateAgent.setUpdateAutoPopup(true);
            UmengUpdateAgent.setUpdateListener(null);
         }
      });
   }

}
