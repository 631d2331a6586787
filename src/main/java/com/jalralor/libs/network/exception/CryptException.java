/*
 * Checked I/O exception that wraps another throwable as its cause.
 */
package com.jalralor.libs.network.exception;

import java.io.IOException;

public class CryptException extends java.io.IOException {

	public CryptException(Throwable throwable) {
		super(throwable);
	}

}
