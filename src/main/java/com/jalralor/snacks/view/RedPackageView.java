/*
 * Red-package overlay made of a large centred layout and a small corner image, with pictures
 * loaded from a ShareOrderInfo. The subclass inflates view_red_package and fills the three
 * @ViewById fields, so setShareOrderInfo and setMlisner may only be called after that has
 * happened. showRedPackageViewIncenter reveals the large layout and makes a tap on it collapse to
 * the small marker through showRedPackageViewInRight. Taps on either image are passed to the
 * OnPackageClick listener.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShareOrderInfo;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_red_package)
public class RedPackageView extends FrameLayout {
    @ViewById
    ImageView redImageView;
    @ViewById
    ImageView smallRedImageView;
    @ViewById
    RelativeLayout redBigRelativeLayout;
    /**
     * Stored by setShareOrderInfo before init runs; init reads bigPic and smallPic from it.
     */
    ShareOrderInfo shareOrderInfo;
    OnPackageClick mlisner;

    public RedPackageView(Context context) {
        super(context);

    }

    public RedPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setShareOrderInfo(ShareOrderInfo shareOrderInfo){
        this.shareOrderInfo=shareOrderInfo;
        init(shareOrderInfo);
    }
    void init(ShareOrderInfo info){
        ImageLoaderUtils.displayImage(shareOrderInfo.bigPic, redImageView);
        ImageLoaderUtils.displayImage(shareOrderInfo.smallPic, smallRedImageView);
    }

    //显示外面大红包方法
    public void showRedPackageViewIncenter(){
        ViewUtils.visible(redBigRelativeLayout);
        // The collapse listener is attached only when the large layout is shown; tapping anywhere
        // on that layout hides it and shows the small corner image.
        redBigRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedPackageViewInRight();
            }
        });
    }
    //展示在右下角小红包标示方法
    public void showRedPackageViewInRight(){
        ViewUtils.gone(redBigRelativeLayout);
        ViewUtils.visible(smallRedImageView);
    }

    /**
     * Each call replaces the click listeners on both images; with a null listener they stay
     * installed but do nothing when tapped.
     */
    public void setMlisner(final OnPackageClick mlisner) {
        this.mlisner = mlisner;
        redImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mlisner!=null){
                    mlisner.onClick();
                }
            }
        });
        smallRedImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mlisner!=null){
                    mlisner.onClick();
                }
            }
        });
    }

    /**
     * Single callback with no arguments, fired for a tap on either the large or the small image.
     */
    public  interface  OnPackageClick{
             public    void  onClick();

    }
}
