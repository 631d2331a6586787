/*
 * Shows the user's avatar inside an UploadStateImageView and passes upload requests on to it. init
 * picks the picture from UserManager: the remote avatar URL when logged in, otherwise the default
 * avatar drawable. init runs once the views are ready. It runs again whenever a LoggedEvent or
 * UserProfileUpdatedEvent arrives while the widget is attached, because the event-bus registration
 * follows window attach and detach.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.widget.Widget;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class ProfileWidget extends Widget<ProfileWidget>{

    /**
     * Assigned by the subclass only after this constructor returns, so it is still null inside the
     * constructor and can be used from init onward.
     */
    @Bean
    UserManager mUserManager;

    UploadStateImageView imageView;
    TextView mTextView;
    public ProfileWidget(Context context) {
        super(context);
        content(R.layout.profile_widget);
        // The image view is looked up right after the layout is set, so it is available before any
        // init or upload call.
        imageView = ((UploadStateImageView) findViewById(R.id.uploadstateimageview));
        // Registered while attached to a window and unregistered on detach, so the bus does not
        // keep a reference to this widget after its screen is gone.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusUtils.unregister(this);
        super.onDetachedFromWindow();
    }

    @AfterViews
    void init(){
        // The login state is read again on every call, so the same method serves first display,
        // login and profile updates.
        if (mUserManager.isLoggedIn()) {
            ImageLoaderUtils.displayImage(mUserManager.getAvatarUrl(), imageView.getImageView(), R.drawable.ic_avatar_default);
        } else {
            imageView.getImageView().setImageResource(R.drawable.ic_avatar_default);
        }
    }

    public void upload(Uri uri){
        imageView.upload(uri);
    }

    public UploadStateImageView getImageView() {
        return imageView;
    }

    public void setImageView(UploadStateImageView imageView) {
        this.imageView = imageView;
    }


    /**
     * Each of these handlers only re-runs init, refreshing the avatar after a login or a profile
     * change.
     */
    public void onEventMainThread(LoggedEvent event){
        init();
    }
    public void onEventMainThread(UserProfileUpdatedEvent event){
        init();
    }

}
