/*
 * Dialog fragment that shows a single dish: its picture, name, price and description, taken from
 * the DishInfo passed as a fragment argument. Once the views are bound, init uses the large image
 * when one is given and drives a progress button from the loader's progress callbacks. It falls
 * back to the small image when the large load fails or no large image exists. onResume and onPause
 * bracket the screen as a named page for Umeng analytics.
 */
package com.jalralor.snacks.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalralor.skel.app.BaseDialogFragment;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.utils.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_dish_detail)
public class DishDetailFragment extends BaseDialogFragment{

    /**
     * Argument key under which the DishInfo is read.
     */
    public  static final String EXTRA_DISH = "extra_dish";

    @FragmentArg(EXTRA_DISH)
    DishInfo dishInfo;
    @ViewById
    ImageView dishImage;
    @ViewById
    TextView dishTitle;
    @ViewById
    TextView dishPrice;
    @ViewById
    TextView dishMessage;
    @ViewById
    ProgressButton pinProgress;
    /**
     * Runs after the view fields are bound; with a null dishInfo every view is left as laid out.
     */
    @AfterViews
    void init(){
        if (dishInfo != null){

            // With no large image the small one is shown directly and the progress button is
            // hidden, since no tracked load takes place.
            if (TextUtils.isEmpty(dishInfo.bigImage)){
                ImageLoaderUtils.displayImage(dishInfo.smallImage,
                        dishImage);
                pinProgress.setVisibility(View.GONE);
            }else {

                ImageLoaderUtils.displayImage(
                        dishInfo.bigImage, dishImage,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {
                                pinProgress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                pinProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // On failure the small image is loaded in its place, without a
                                // progress listener.
                                ImageLoaderUtils.displayImage(dishInfo.smallImage, dishImage);
                            }
                        }, 
                        new ImageLoadingProgressListener() {
                            
                            @Override
                            public void onProgressUpdate(String imageUri,
                                    View view, int current, int total) {

                                // Max is set again on each update because total is known only once
                                // loading reports it; e.g. current 512 of total 2048 fills a
                                // quarter of the button.
                                pinProgress.setMax(total);
                                pinProgress.setProgress(current);
                                
                            }
                        });
            }


            dishTitle.setText(dishInfo.dishName);
            // The yuan sign is prefixed to price by plain string concatenation, with no number
            // formatting applied here.
            dishPrice.setText("¥"+dishInfo.price);
            // Lets a description longer than the TextView scroll inside it.
            dishMessage.setMovementMethod(new ScrollingMovementMethod());
            dishMessage.setText(dishInfo.description);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The same page name is ended in onPause, so the two calls pair up as one page visit.
        MobclickAgent.onPageStart("菜品大图");
    }
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd("菜品大图");
    }
}
