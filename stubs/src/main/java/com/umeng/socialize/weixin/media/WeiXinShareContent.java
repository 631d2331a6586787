/*
 * Stand-in for com.umeng.socialize.weixin.media.WeiXinShareContent of the Umeng social SDK's WeChat
 * part (not served here): what is shared to WeChat.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends BaseShareContent {

    public WeiXinShareContent(UMImage image) {
        super(image);
    }
}
