/*
 * Result holder that PinHttpConnection fills within the package and callers read through getters.
 * The constructor sets responseCode to -1 and creates empty cookie and header collections, so
 * getCookies and getHeaders return non-null values until release clears them and sets them to
 * null.
 */
package com.jalralor.libs.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinResponse {
        HashMap<String, List<String>> headers;
        ArrayList<String> cookies;

        String url;
        byte[] data;
        String errorMessage = "";
        int responseCode;
        String contentType;
        String charset;
        long contentLength;

        public byte[] getData() {
                return data;
        }
        
        public long getContentLength() {
                return contentLength;
        }

        public String getContentType() {
                return contentType;
        }

        public String getCharset() {
                return charset;
        }

        public String getErrorMessage() {
                return errorMessage;
        }

        public int getResponseCode() {
                return responseCode;
        }

        public String[] getCookies() {
                return (String[]) cookies.toArray(new String[0]);
        }

        public void release() {
                cookies.clear();
                cookies = null;
                data = null;
                if (headers != null)
                        headers.clear();
                headers = null;
        }

        public PinResponse() {
                super();
                this.errorMessage = "";
                this.responseCode = -1;
                cookies = new ArrayList<String>(1);
                headers = new HashMap<String, List<String>>(6);
        }
        
        /**
         * Returns the live map, not a copy, so changes made by callers show up in the response.
         */
        public final Map<String, List<String>> getHeaders() {
                return headers;
        }
        
}
