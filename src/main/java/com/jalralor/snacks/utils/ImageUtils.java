/*
 * Prepares photos for display and upload, and blurs bitmaps. The two decode helpers both read the
 * image size first with inJustDecodeBounds and then decode again with a sample size, so large
 * photos are decoded already reduced. readPictureDegree gives the angle that rotaingImageView can
 * apply to turn a photo upright, and saveBitmap writes a bitmap into the cache. fastblur works on
 * one pixel array in two passes, rows then columns, each sliding a triangular-weighted window
 * along the line.
 */
package com.jalralor.snacks.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.jalralor.skel.app.App;
import com.jalralor.utils.ImageLoaderUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for photos taken or picked by the user (compress, rotate, save, shrink for
 * upload) and the blur behind the dish list.
 */
public class ImageUtils {

    // 压缩后图片的最大宽高
    private static final float MAX_WIDTH = 480f;
    /**
     * compressImageFromFile checks the longer side of a landscape or square image against 480 and
     * that of a portrait image against 800.
     */
    private static final float MAX_HEIGHT = 800f;
    // 上传图片的最大边长
    private static final int UPLOAD_MAX_SIDE = 1024;
    /**
     * JPEG quality on the 0-100 scale, used both by saveBitmap and by getShrinkedImage.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Writes the bitmap as a JPEG file in the app's cache and returns its path, or null when it
     * cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = ImageLoaderUtils.getCacheDirectory(App.get(), "photos");
        // The name carries the current time in milliseconds, so files written by earlier calls are
        // left in place.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            // An IOException from opening or flushing gives null; the finally block still closes
            // the stream.
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rotation recorded by the camera in the EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Any orientation other than the three rotations, including the mirrored values and a
            // missing tag, leaves degree at 0; an unreadable file also gives 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Decodes the file sampled down so the longer side fits 480x800.
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        int w = options.outWidth;
        int h = options.outHeight;
        int be = 1;
        // Example: 2000x1500 is landscape, so be = (int)(2000 / 480) = 4 and the image decodes at
        // about 500x375.
        if (w >= h && w > MAX_WIDTH) {
            be = (int) (w / MAX_WIDTH);
        } else if (w < h && h > MAX_HEIGHT) {
            be = (int) (h / MAX_HEIGHT);
        }
        // Keeps the factor at least 1. A file whose size could not be read (width and height -1)
        // takes neither branch and arrives here with be = 1.
        if (be <= 0) {
            be = 1;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * Returns a copy of the bitmap turned clockwise by angle degrees.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter = true smooths pixels when the angle is not a multiple of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The image at uri as a JPEG stream whose longer side is at most 1024 pixels, for upload.
     */
    public static InputStream getShrinkedImage(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decoding the bounds consumes this stream, so the pixel decode below opens the uri again.
        InputStream in = openStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int sampleSize = 1;
        // Doubles until the longer side divided by sampleSize is at most 1024. Example: 4000x3000
        // tries 1, 2, then 4, and decodes at 1000x750. If the bounds could not be read, outWidth
        // is -1, the loop is skipped, and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > UPLOAD_MAX_SIDE) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        in = openStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // null means the content could not be decoded as an image.
        if (bitmap == null) {
            throw new IOException("cannot decode image " + uri);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // The JPEG bytes are already in out, so the bitmap can be freed before the stream is
        // returned; the whole compressed image is held in memory.
        bitmap.recycle();
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static InputStream openStream(Uri uri) throws FileNotFoundException {
        // A null stream becomes a FileNotFoundException, so callers only have to handle
        // IOException.
        InputStream in = App.get().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    /**
     * Stack blur (Mario Klingemann's algorithm) on a copy of the bitmap; radius in pixels, at
     * least 1. Returns null when radius is below 1.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
        // The copy is mutable so setPixels can write into it. A bitmap with no known config falls
        // back to ARGB_8888.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig() != null ? sentBitmap.getConfig()
                : Bitmap.Config.ARGB_8888, true);

        if (radius < 1) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // pix holds packed ARGB pixels; r, g and b hold the per-channel result of the horizontal
        // pass.
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // Window size: radius pixels on each side plus the centre.
        int div = radius + radius + 1;

        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] vmin = new int[Math.max(w, h)];

        // divsum = (radius + 1)^2 is the sum of the triangular weights. For radius 2 the weights
        // are 1,2,3,2,1 and their sum is 9. dv turns any weighted sum (at most 255 * divsum) into
        // the average by table lookup instead of division.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        yw = yi = 0;

        // Circular buffer of the div pixels in the current window; stackpointer marks the centre
        // slot.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // Primes the window for this row. Positions outside 0..wm clamp to the edge pixel, so
            // the edge is weighted more. routsum collects the left half including the centre,
            // whose weights fall as the window moves right. rinsum collects the right half, whose
            // weights rise.
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // To slide one pixel: subtracting the out sum lowers every left-half weight by
                // one. The oldest pixel leaves the out sum, and its slot takes the incoming pixel
                // at x + radius + 1, clamped to wm. That pixel joins the in sum, and adding the in
                // sum raises the right-half weights.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (y == 0) {
                    // The clamp depends only on x, so it is computed on the first row and reused
                    // for the others.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The new centre pixel moves from the incoming half to the outgoing half.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi++;
            }
            yw += w;
        }
        // The vertical pass reads the horizontal result from r, g and b and writes back into pix,
        // so each output pixel is blurred along both axes.
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // yp is a pixel offset that starts radius rows above the top; Math.max(0, yp) clamps
            // those rows to row 0.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // yp stops advancing once i reaches hm, so window rows below the bottom clamp to
                // the last row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // Preserve alpha channel: ( 0xff000000 & pix[yi] )
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // Here vmin holds the offset of the incoming row, clamped to the last row. It
                    // is computed during the first column and reused for the others.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                // stackpointer is already below div after the modulo above, so it indexes
                // directly.
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }

        // Only the copy is written; sentBitmap keeps its pixels.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
