/*
 * Stand-in for com.umeng.socialize.bean.RequestType of the Umeng social SDK (not served here;
 * older versions of the SDK had it in com.umeng.socialize.controller, which the app also uses):
 * the kind of service UMServiceFactory hands out.
 */
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
