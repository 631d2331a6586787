/*
 * Stand-in for com.umeng.socialize.media.SinaShareContent of the Umeng social SDK (not
 * served here): what is shared to Sina Weibo.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

    public SinaShareContent() {
    }

    public SinaShareContent(UMImage image) {
        super(image);
    }
}
