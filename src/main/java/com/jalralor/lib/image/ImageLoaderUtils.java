/*
 * Builds one shared Universal Image Loader when the class is first used, and sends every display
 * and load call through it. The loader gets a 100 MB disk cache in an images cache folder, a
 * memory cache sized as a share of the heap, six threads, and default options that cache in memory
 * and on disk. The display overloads differ only in which options they pass: the configured
 * defaults, or a copy of them with a placeholder drawable for each call.
 */
package com.jalralor.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalralor.lib.app.PinApplication;

import java.io.File;

public class ImageLoaderUtils
{
	private static ImageLoader sInstance;

	private static DisplayImageOptions sDefaultDisplayOptions;

	/**
	 * Runs on the first use of the class, so PinApplication.getApp() must already return a Context
	 * by then; init has to finish before any sInstance call below.
	 */
	static
	{
		sInstance = ImageLoader.getInstance();

		// 100 * 1024 * 1024 bytes caps the disk cache at 100 MB, and each cached file is named by
		// an MD5 hash of its URI.
		TotalSizeLimitedDiscCache diskCache = new TotalSizeLimitedDiscCache(getCacheDirectory(PinApplication.getApp(), "images"), new Md5FileNameGenerator(),
				100 * 1024 * 1024);
		// RGB_565 stores 2 bytes per pixel instead of 4, and power-of-two sampling decodes large
		// images at 1/2, 1/4 and so on of their size.
		sDefaultDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PinApplication.getApp()).threadPoolSize(6).memoryCacheSize(getMemorySizeByPercentage(40)).discCache(diskCache)
				.defaultDisplayImageOptions(sDefaultDisplayOptions).build();

		sInstance.init(config);
	}

	private static File getExternalDir(Context context, String uniqueName)
	{
		String fetchPath = String.format("%s/Android/data/%s/cache/%s", Environment.getExternalStorageDirectory(), context.getPackageName(), uniqueName);
		File appCacheDir = new File(fetchPath);

		// Returns null when the folder is missing and cannot be created, so getCacheDirectory
		// falls back to the internal cache directory.
		if (!appCacheDir.exists() && !appCacheDir.mkdirs())
		{
			appCacheDir = null;
		}

		return appCacheDir;
	}

	public static File getCacheDirectory(Context context, String uniqueName)
	{
		File appCacheDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			appCacheDir = getExternalDir(context, uniqueName);
		}
		// This covers both unmounted external storage and a failed mkdirs in getExternalDir.
		if (appCacheDir == null)
		{
			appCacheDir = context.getCacheDir();
		}

		return appCacheDir;
	}

	public static int getMemorySizeByPercentage(int percent)
	{
		// Example: with a 256 MB heap limit and percent 40, this gives about 102.4 MB; dividing by
		// 100f keeps a percent below 100 from truncating to zero.
		return (int) (Runtime.getRuntime().maxMemory() * (percent / 100f));
	}

	public static void displayImage(String imageUri, ImageView imageVew, ImageLoadingListener listener)
	{
		sInstance.displayImage(imageUri, imageVew, listener);
	}

	public static void displayImage(String imageUri, ImageView imageVew, ImageLoadingListener listener, ImageLoadingProgressListener progressListener)
	{
		sInstance.displayImage(imageUri, imageVew, sDefaultDisplayOptions, listener, progressListener);
	}

	public static void displayImage(String imageUri, ImageView imageView)
	{
		sInstance.displayImage(imageUri, imageView);
	}

	public static void displayImage(Uri imageUri, ImageView imageView)
	{
		sInstance.displayImage(imageUri.toString(), imageView);
	}

	public static void displayImage(String imageUri, ImageView imageView, int defaultRes)
	{
		// Copies the shared defaults, then shows defaultRes while loading, on failure and for an
		// empty URI, leaving sDefaultDisplayOptions unchanged.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(sDefaultDisplayOptions).showImageOnLoading(defaultRes).showImageOnFail(defaultRes).showImageForEmptyUri(
				defaultRes).build();
		sInstance.displayImage(imageUri, imageView, options);
	}

	public static Bitmap getBitmap(String imageUri)
	{
		// loadImageSync blocks the calling thread until the bitmap is decoded, so callers on the
		// UI thread will stall.
		return sInstance.loadImageSync(imageUri);
	}
}
