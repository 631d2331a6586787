/*
 * Edits the user's nickname in a single input prefilled from UserManager. When the save menu
 * item's validation passes, a background thread stores the changed UserInfo locally, sends it to
 * the server, shows a success toast and closes the screen.
 */
package com.jalralor.snacks.fragment;

import com.jalralor.libs.view.checkedit.CharLengthValidator;
import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.InputWidget;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EFragment
@OptionsMenu(R.menu.save)
public class UserUpdateNameFragment extends BaseWidgetFragment {
    GroupWidget groupWidget;
    InputWidget mInputWidget;

    @Bean
    UserManager mUserManager;

    @AfterViews
    void init() {
        setTitle("修改昵称");
        addWidget(groupWidget = new GroupWidget(App.get())
                .addWidget(mInputWidget = new InputWidget(App.get())
                        .title("昵称")
                        .hint("请输入昵称")
                        .text(mUserManager.getNickName())
                        .validator(new CharLengthValidator(App.get(), 1, 20))));
    }

    @Background
    void saveUserNickName() {
        try {
            showLoadingDialog();
            UserInfo userInfo = mUserManager.getUserInfo();
            userInfo.nickName = mInputWidget.getText().toString();
            // Saved locally before the remote call. If updateUserInfoToRemote throws IOException,
            // the local copy already holds the new name and the screen stays open.
            mUserManager.saveUserInfo(userInfo);
            mUserManager.updateUserInfoToRemote(userInfo);
            ToastUtils.showSuccessToast("用户信息已更新");
            finish();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            // Runs on both success and failure, so the loading dialog is dismissed either way.
            dismissLoadingDialog();
        }
    }

    @OptionsItem(R.id.action_save)
    void onMenuSaveClicked() {
        if (validate()) {
            saveUserNickName();
        }
    }

}
