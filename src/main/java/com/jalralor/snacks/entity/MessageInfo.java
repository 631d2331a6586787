/*
 * A message list entry: id, title, unread marker, page URL and creation time, plus two message
 * type codes.
 */
package com.jalralor.snacks.entity;

public class MessageInfo {
    public static final int TYPE_SYSTEM_MESSAGE  = 1;
    public static final int TYPE_PRIVATE_MESSAGE = 2;

    public long newsId;
    public String title;
    public int unread;
    public String newsUrl;
    public String createOn;
}
