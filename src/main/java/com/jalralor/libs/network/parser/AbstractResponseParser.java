/*
 * Contract for turning raw response bytes into an HttpResult, or throwing.
 */
package com.jalralor.libs.network.parser;

import com.jalralor.libs.network.HttpResult;

import java.io.IOException;

public abstract class AbstractResponseParser {
	public abstract HttpResult parse(byte[] responseData) throws IOException;
}
