/*
 * Performs one encrypted POST: the body is AES-encrypted and sent through PinHttpConnection, then
 * the reply is decrypted and handed to the given parser, which falls back to DefaultResponseParser
 * when null.
 */
package com.jalralor.libs.network;

import com.jalralor.libs.network.parser.DefaultResponseParser;
import com.jalralor.libs.network.parser.PinResponseParser;

import java.io.IOException;

public class HttpConnects {
    public static HttpResult getData(String url, byte[] post, PinResponseParser parser) throws IOException {
    	byte[] postEnc = AESCoder.encrypt(post);
        PinRequest request = PinRequest.newHttpRequest(url, PinRequest.RequestMethod.POST, postEnc);
        PinResponse response = PinHttpConnection.httpDownloadFile(request);
        byte[] data = AESCoder.decrypt(response.getData());
        if (parser == null) {
            parser = new DefaultResponseParser();
        }
        return parser.parse(data);

    }

}
