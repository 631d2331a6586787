/*
 * Stand-in for com.umeng.socialize.media.QZoneShareContent of the Umeng social SDK (not
 * served here): what is shared to QZone.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {

    public QZoneShareContent(UMImage image) {
        super(image);
    }
}
