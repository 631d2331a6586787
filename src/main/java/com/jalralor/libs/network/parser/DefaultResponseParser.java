/*
 * Response parser that stores the envelope's data value without conversion.
 */
package com.jalralor.libs.network.parser;

public class DefaultResponseParser extends PinResponseParser {

    public Object parseData(Object data) {
        return data;
    }
}
