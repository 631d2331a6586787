/*
 * Stand-in for com.umeng.socialize.controller.RequestType of the older Umeng social SDK (not
 * served here; newer versions have it in com.umeng.socialize.bean, which the app also uses): the
 * kind of service UMServiceFactory hands out.
 */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
