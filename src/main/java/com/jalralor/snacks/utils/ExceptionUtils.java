package com.jalralor.snacks.utils;

import android.content.Intent;
import android.util.Log;

import com.jalralor.libs.network.exception.DataException;
import com.jalralor.libs.network.exception.LoginNeededException;
import com.jalralor.libs.network.exception.ServerException;
import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.manager.UserManager_;

import java.io.IOException;

/**
 * Maps failures from network calls to user feedback; only the four listed exception types get a
 * response, anything else is just logged.
 */
public class ExceptionUtils {
    public static void handleException(Exception e) {
        Log.d("result", "exception " + e);
        // A login-needed failure logs out (which posts the logged-out event) before opening the
        // login screen, so listeners see the session already cleared.
        if (e instanceof LoginNeededException) {
            //have to log out
            UserManager_.getInstance_(App.get()).logout();

            // The new-task flag is needed because the application context, not an activity, starts
            // the login screen.
            LoginActivity_.intent(App.get()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        } else if (e instanceof ServerException) {
            ToastUtils.showFailureToast(e.getMessage());
        } else if (e instanceof DataException) {
            ToastUtils.showFailureToast(R.string.toast_data_error);
        } else if (e instanceof IOException) {
            ToastUtils.showFailureToast(R.string.toast_network_error);
        }
    }
}
