/*
 * Application subclass that stores itself in a static reference during onCreate, registers the
 * activity stack callbacks and sets the default Calligraphy font. It also offers helpers for
 * UI-thread dispatch, a cached theme and package metadata: channel, version name and label.
 */
package com.jalralor.skel.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;

import com.jalralor.skel.R;
import com.jalralor.skel.res.Res;
import com.jalralor.utils.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {

    private static App  sInstance;
    /**
     * Field initializers run on the thread that constructs the Application, so this field and
     * mHandler's Looper both belong to that thread; runOnUiThread compares against it.
     */
    private Thread      mUiThread = Thread.currentThread();
    private Resources.Theme mTheme;
    final Handler       mHandler  = new Handler();

    public static App get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first in onCreate; App.get() returns null until this runs.
        sInstance = this;
        registerActivityLifecycleCallbacks(new BaseActivity.ActivityStackControlUtil());

        Logger.d("APPSKEL", "\n\n ----------------------------- " + getPackageName()
                + " started. ------");

        CalligraphyConfig.initDefault("hyzyj.ttf", R.attr.fontPath);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.d("APPSKEL", "\n\n ----------------------------- " + getPackageName()
                + " terminated. ------");
    }

    @Override
    public Resources.Theme getTheme() {
        // Built once from the manifest's application theme and reused on later calls.
        if (mTheme == null) {
            mTheme = getResources().newTheme();
            mTheme.applyStyle(getApplicationInfo().theme, true);
        }
        return mTheme;
    }

    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            // Off the stored thread the action is queued and runs later; on it, the action runs at
            // once and synchronously.
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    public String getChannelName() {
        String channelName = "Unknown";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing metaData bundle throws and leaves "Unknown". A missing key makes getString
            // return null, so this method can return null.
            channelName = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            // ignore
        }
        return channelName;
    }

    public String getVersionName() {
        String versionName = "0.0.0";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            // ignore
        }
        return versionName;
    }

    public String getAppName() {
        return Res.getString(getApplicationInfo().labelRes);
    }
}
