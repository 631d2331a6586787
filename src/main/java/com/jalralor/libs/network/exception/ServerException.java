/*
 * I/O exception carrying a server-reported status code next to its message text, read back through
 * getStatusCode.
 */
package com.jalralor.libs.network.exception;

import java.io.IOException;

public class ServerException extends IOException {

    private int mStatus;

    public ServerException(int status, String message) {

        super(message);

        mStatus = status;

    }


    public int getStatusCode() {

        return mStatus;

    }
}
