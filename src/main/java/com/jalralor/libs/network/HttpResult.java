/*
 * Parsed server reply holding the status code, message and payload that parsers fill and callers
 * read.
 */
package com.jalralor.libs.network;

public class HttpResult {
    public int code;
    public Object data;
    public String message;
    
    @Override
    public String toString() {
    	return "[" + code + "] " + message + " " + data;
    }
}
