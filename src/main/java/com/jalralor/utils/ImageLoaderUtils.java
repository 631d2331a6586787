/*
 * Wraps one shared Universal Image Loader instance behind static helpers, and init must run before
 * any of them. init opens a disk cache on external storage when it is mounted, or in the app's
 * internal cache directory otherwise. It then builds default display options and a loader
 * configuration and initializes the shared loader. Each display and getBitmap call then goes
 * through sInstance.
 */
package com.jalralor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtils {
    /**
     * Both stay null until init runs, and every public helper dereferences sInstance, so calling
     * one first throws NullPointerException.
     */
    private static ImageLoader sInstance;
    private static DisplayImageOptions sDefaultDisplayOptions;

    public static void init(Context context) {
        sInstance = ImageLoader.getInstance();

        // Left null when LruDiskCache throws, and that null is what discCache receives below.
        DiskCache discCache = null;
        try {
            // The size cap is 100 * 2^20 bytes, i.e. 100 MiB, and files are named by an MD5 hash
            // of the image key.
            discCache = new LruDiskCache(getCacheDirectory(context, "images"), new Md5FileNameGenerator(),
                    100 * (1 << 20));
        } catch (IOException e) {
            // fall back to the loader's default disc cache
        }

        // RGB_565 stores two bytes per pixel instead of four, and power-of-two sampling shrinks
        // large images by factors such as 2 or 4.
        sDefaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        // These options become the loader's defaults, so overloads that pass no options still use
        // them.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(6)
                .memoryCacheSize(getMemorySizeByPercentage(40))
                .discCache(discCache)
                .defaultDisplayImageOptions(sDefaultDisplayOptions)
                .build();

        sInstance.init(config);
    }

    private static File getExternalDir(Context context, String dirname) {
        // For dirname "images" this gives <external root>/Android/data/<package>/cache/images.
        String pathToDir = String.format("%s/Android/data/%s/cache/%s", Environment.getExternalStorageDirectory(), context.getPackageName(), dirname);

        File dir = new File(pathToDir);
        // Returns null when the directory is missing and cannot be created, which sends
        // getCacheDirectory to internal storage.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = null;
        }

        return dir;
    }

    public static File getCacheDirectory (Context context, String dirname) {
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = getExternalDir(context, dirname);
        }

        if (dir == null) {
            dir = context.getCacheDir();
        }

        return dir;
    }

    /**
     * Returns a fraction of the VM heap limit: with a 256 MiB maxMemory, 40 gives about 102 MiB.
     */
    public static int getMemorySizeByPercentage(int percentage) {
        return (int)(Runtime.getRuntime().maxMemory() * (percentage / 100.0f));
    }

    public static void displayImage(String imageUrl, ImageView imageView, ImageLoadingListener listener) {
        sInstance.displayImage(imageUrl, imageView, listener);
    }

    public static void displayImage(String imageUrl, ImageView imageView, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        sInstance.displayImage(imageUrl, imageView, sDefaultDisplayOptions, listener, progressListener);
    }

    public static void displayImage(String imageUrl, ImageView imageView) {
        sInstance.displayImage(imageUrl, imageView);
    }

    public static void displayImage(Uri uri, ImageView imageView) {
        sInstance.displayImage(uri.toString(), imageView);
    }

    /**
     * Copies the defaults and shows the same resource while loading, on failure, and for an empty
     * URI.
     */
    public static void displayImage(String imageUrl, ImageView imageView, int defaultResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(sDefaultDisplayOptions)
                .showImageOnLoading(defaultResId)
                .showImageOnFail(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .build();

        sInstance.displayImage(imageUrl, imageView, options);
    }

    /**
     * Blocks the calling thread until the image is loaded and decoded, so a call on the main
     * thread stalls the UI.
     */
    public static Bitmap getBitmap(String imageUrl) {
        return sInstance.loadImageSync(imageUrl);
    }
}
