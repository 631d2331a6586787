/*
 * Stand-in for com.umeng.socialize.media.CircleShareContent of the Umeng social SDK (not
 * served here): what is shared to WeChat Moments.
 */
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {

    public CircleShareContent() {
    }

    public CircleShareContent(UMImage image) {
        super(image);
    }
}
