/*
 * Checked exception that carries the code and message copied from an HttpResult.
 */
package com.jalralor.libs.network;

public class PinHttpException extends Exception {

	public int code;
	public String message;
	
	public PinHttpException(HttpResult res) {
		code = res.code;
		message = res.message;
	}
	
}
