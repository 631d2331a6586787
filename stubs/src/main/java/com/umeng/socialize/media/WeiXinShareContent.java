/*
 * Stand-in for com.umeng.socialize.media.WeiXinShareContent of the Umeng social SDK (not
 * served here): what is shared to WeChat.
 */
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {

    public WeiXinShareContent(UMImage image) {
        super(image);
    }
}
