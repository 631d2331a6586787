/*
 * Stand-in for com.umeng.socialize.media.QQShareContent of the Umeng social SDK (not
 * served here): what is shared to QQ.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {

    public QQShareContent() {
    }

    public QQShareContent(UMImage image) {
        super(image);
    }
}
