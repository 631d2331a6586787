/*
 * I/O exception carrying only a cause; thrown when response parsing fails.
 */
package com.jalralor.libs.network.exception;

import java.io.IOException;

public class DataException extends IOException {

    public DataException(Throwable e) {
        super(e);
    }

}
