/*
 * Shows one dish in a dialog with a transparent window: its image, name, price and a scrollable
 * description, all taken from the DishInfo passed as the EXTRA_DISH fragment argument. When a
 * large image URL exists, it is loaded while a progress button tracks the download, and the small
 * image is used if that load fails. Otherwise the small image is shown and the progress button is
 * hidden. The close view dismisses the dialog.
 */
package com.jalralor.snacks.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.skel.app.BaseDialogFragment;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.DishInfo;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_dish)
public class DishFragment extends BaseDialogFragment {

	@ViewById
	ImageView dishImage;
	@ViewById
	TextView dishTitle;
	@ViewById
	TextView dishMessage;
	@ViewById
	TextView dishPrice;

	@ViewById
	ProgressButton pinProgress;

	public static final String EXTRA_DISH = "extra_dish";
	@FragmentArg(EXTRA_DISH)
	DishInfo dishInfo;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		final Window window = dialog.getWindow();
		// A colour value of 0 is fully transparent, so only the layout's own background shows
		// around the content.
		window.setBackgroundDrawable(new ColorDrawable(0));
		return dialog;
	}

	@AfterViews
	void init() {

		// Without a dish argument, the views stay as the layout defines them.
		if (dishInfo != null) {
			if (TextUtils.isEmpty(dishInfo.bigImage)) {
				ImageLoaderUtils.displayImage(dishInfo.smallImage, dishImage);
				pinProgress.setVisibility(View.GONE);
			} else {
				ImageLoaderUtils.displayImage(dishInfo.bigImage, dishImage,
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
								super.onLoadingFailed(imageUri, view,
										failReason);
								ImageLoaderUtils.displayImage(
										dishInfo.smallImage, dishImage);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Max is set again on every update because the total is only known
								// once the download reports it; for example, 30 of 120 fills a
								// quarter of the button.
								pinProgress.setMax(total);
								pinProgress.setProgress(current);
							}
						});
			}

			dishTitle.setText(dishInfo.dishName);
			// Prefixes the ¥ sign with no separator, so a price of 12 shows as ¥12.
			dishPrice.setText("\u00a5" + dishInfo.price);
			// The movement method lets a long description scroll inside the TextView instead of
			// being cut off.
			dishMessage.setMovementMethod(new ScrollingMovementMethod());
			dishMessage.setText(dishInfo.description);
		}

	}

	@Click(R.id.close)
	void close() {
		dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("菜品大图");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("菜品大图");
	}
}
