/*
 * Server error subtype the response parser throws for status 401.
 */
package com.jalralor.libs.network.exception;

public class LoginNeededException extends ServerException {

    public LoginNeededException(int status, String message) {
        super(status, message);
    }
}
