/*
 * Stand-in for com.umeng.socialize.exception.SocializeException of the Umeng social SDK (not
 * served here): why a sign-in failed.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    private final int errorCode;

    public SocializeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "SocializeException[" + errorCode + "]: " + getMessage();
    }
}
