/*
 * Encrypts a request body, POSTs it to a URL and parses the decrypted reply into an HttpResult.
 * The body goes through AESCoder before PinHttpConnection sends it, and the reply bytes come back
 * through AESCoder.decrypt.
 */
package com.jalralor.lib.network;

import android.content.Context;

import com.jalralor.lib.app.PinApplication;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.parser.DefaultResponseParser;
import com.jalralor.lib.network.parser.PinResponseParser;

import java.io.IOException;

public class HttpConnects {
    public static HttpResult getData(String url, byte[] data, PinResponseParser parser) throws IOException {
        Context context = PinApplication.getApp().getApplicationContext();
        data=AESCoder.encrypt(data);
        PinRequest req = PinRequest.newHttpRequest(url, PinRequest.RequestMethod.POST, data);
        PinResponse res = PinHttpConnection.httpDownloadFile(context, req);

        Logger.d("response:"+res.toString());
        byte[] decBody=AESCoder.decrypt(res.getData());

        // A null parser falls back to a new DefaultResponseParser, so callers may pass null for
        // the default parsing.
        return (parser == null ? new DefaultResponseParser() : parser).parse(decBody);
    }
}
