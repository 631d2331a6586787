/*
 * Stand-in for com.umeng.socialize.media.UMediaObject of the Umeng social SDK (not served here):
 * what UMSocialService.setShareMedia takes, an image or a platform's share content.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
