package com.jalralor.libs.network.exception;

import java.io.IOException;
import java.net.URL;

/**
 * An HTTP reply whose status is not 200. The message names the request and the status, e.g.
 * "POST http://host/user/load_info: 500 Internal Server Error".
 */
public class HttpException extends IOException {

    /**
     * A null responseMessage is printed as "null"; the URL is printed in full, query included.
     */
    public HttpException(int responseCode, String responseMessage, String requestMethod, URL url) {
        super(requestMethod + " " + url + ": " + responseCode + " " + responseMessage);
    }
}
