/*
 * An IOException that also keeps a numeric status next to its message.
 */
package com.jalralor.lib.network.exception;

import java.io.IOException;

public class TimeOutException extends IOException {
    private int mStatus;

    public TimeOutException(int status, String message) {
        super(message);
        mStatus = status;
    }
}
