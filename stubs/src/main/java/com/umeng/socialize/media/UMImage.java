/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng social SDK (not served here): an
 * image to share, by URL or file path, or by drawable resource id.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final String path;
    private final int resId;

    public UMImage(Context context, String urlOrPath) {
        this.path = urlOrPath;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.path = null;
        this.resId = resId;
    }

    @Override
    public String toString() {
        return path != null ? "UMImage[" + path + "]"
                : "UMImage[res 0x" + Integer.toHexString(resId) + "]";
    }
}
