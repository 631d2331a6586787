/*
 * Integer code constants in three groups: server status codes, request outcome categories and
 * client error kinds. The groups reuse values; for example, 0 is both CAT_SUCCESS and E_OTHER, so
 * a code must be read against its own group.
 */
package com.jalralor.libs.network;

public class PinResponseCode {
    //系统
	public static final int SUCCESS = 200;
	public static final int PHONE_ERROR = 1001;
	public static final int SMS_ERROR = 1002;
	
    public static final int CAT_SUCCESS = 0;           // 0 请求成功
    public static final int CAT_NETWORK_ERROR = -1;    // -1 网络错误
    public static final int CAT_OTHER_ERROR = -2;      // -2 其他错误

    public static final int E_OTHER = 0;               // 0 未知错误
    public static final int E_PARSE_JSON = -1;         // -1 解析JSON出错
    public static final int E_TIMEOUT = -2;            // -2 请求超时
    public static final int E_HTTP_FAILURE = -3;       // -3 HTTP请求失败

    public static final int E_BUSINESS_ABNORMAL = 519; // 519 业务执行有误
}
