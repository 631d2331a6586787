/*
 * Stand-in for com.umeng.socialize.media.BaseShareContent of the Umeng social SDK (not served
 * here): what one platform shares, its title, text, link and image.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

    private String title;
    private String shareContent;
    private String targetUrl;
    private UMediaObject shareMedia;

    protected BaseShareContent() {
    }

    protected BaseShareContent(UMImage image) {
        shareMedia = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMediaObject media) {
        this.shareMedia = media;
    }

    public void setShareImage(UMImage image) {
        this.shareMedia = image;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[title=" + title + ", text=" + shareContent
                + ", url=" + targetUrl + ", media=" + shareMedia + "]";
    }
}
