/*
 * Shows the user's exclusive code and its explanation from UserManager, and shares the app through
 * a ShareHelper when the button is pressed. The helper is created on the first share, and activity
 * results that arrive as OnActivityResultEvent are forwarded to it.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.event.OnActivityResultEvent;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShareInfo;
import com.jalralor.snacks.helper.ShareHelper;
import com.jalralor.snacks.manager.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_gift)
public class GiftFragment extends PinBaseFragment {

   @ViewById
   TextView code_textView;
   @ViewById
   TextView share_desp_textView;
   @ViewById
   Button share_btn;
   @Bean
   UserManager mUserManager;

   ShareHelper mShareHelper;

   /**
    * The helper and its listener are built once and reused. The listener logs the platform and
    * code, and only code 200 counts as success.
    */
   void share() {
      if (mShareHelper == null) {
         mShareHelper = new ShareHelper(getActivity());
         mShareHelper.setShareListener(
                 new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int code, SocializeEntity socializeEntity) {
                       Log.d("share", share_media+"code = "+code);
                       if (code == 200) {
                          ToastUtils.showSuccessToast("分享成功");
                          if (share_media == SHARE_MEDIA.SINA) {

                          } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {

                          }
                       } else {
                          ToastUtils.showFailureToast("分享失败");
                       }
                    }
                 }
         );
      }
      // Share content comes from UserManager's ShareInfo. Unlike ExtraInfoFragment, this passes
      // shareSms and true as the last text and flag.
      ShareInfo generalInfo = mUserManager.getShareInfo();

      UMImage image = new UMImage(App.get(), generalInfo.shareImage);
      mShareHelper.share(generalInfo.shareTitle,generalInfo.shareWeixin,
              generalInfo.shareWeibo,generalInfo.shareSms,generalInfo.shareUrl,image,true);
   }

   @AfterViews
   void init() {
      setTitle("专属礼券");
      mUserManager.getShareInfo();
      // Both text views need getUserInfo() to return non-null user info when the views are set up.
      code_textView.setText(mUserManager.getUserInfo().exclusiveCode);
      share_desp_textView.setText(mUserManager.getUserInfo().codeExplain);
      share_btn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            share();
         }
      });
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   public void onEventMainThread(OnActivityResultEvent event) {
      // Depends on share() having run first, because mShareHelper is only created there.
      mShareHelper.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
   }
}
