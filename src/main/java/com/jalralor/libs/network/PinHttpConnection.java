/*
 * Performs a blocking HTTP exchange for a PinRequest with HttpURLConnection and collects the
 * result into a PinResponse. httpDownloadFile opens a direct connection with no proxy, sets
 * timeouts, and writes the headers and, for POST, the body through dealRequestHeader. It then
 * reads the status: on 200 it copies the headers, content type and charset and reads the whole
 * body into memory; on any other code it throws HttpException. The connection is disconnected on
 * every path.
 */
package com.jalralor.libs.network;

import com.jalralor.libs.network.exception.HttpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class PinHttpConnection {

    public PinHttpConnection() {
    }

    /**
     * Reads the stream to its end in 4096-byte chunks into a growing buffer; a null stream is
     * reported as an IOException rather than a NullPointerException.
     */
    private static byte[] download(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException();
        }
        byte[] buf = new byte[4096];
        int buflen = 0;
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(8 * 1024);
        while ((buflen = in.read(buf)) != -1) {
            bos.write(buf, 0, buflen);
        }
        return bos.toByteArray();
    }

    public static PinResponse httpDownloadFile(PinRequest pinRequest) throws IOException {
        HttpURLConnection wapconn = null;
        PinResponse response = null;
        try {
            response = new PinResponse();
            URL url = new URL(pinRequest.url);
            Proxy proxy = Proxy.NO_PROXY;

            wapconn = (HttpURLConnection) url.openConnection(proxy);
            wapconn.setDoInput(true);
            // Connect timeout is 30 s and read timeout is 90 s, both given in milliseconds.
            wapconn.setConnectTimeout(30000);
            wapconn.setReadTimeout(90000);
            // This is a static setter, so it affects every HttpURLConnection in the process, not
            // only this one.
            HttpURLConnection.setFollowRedirects(true);
            // Must run before getResponseCode, because the method, headers and POST body can only
            // be set or written before the response is read.
            dealRequestHeader(wapconn, pinRequest);

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            response.responseCode = wapconn.getResponseCode();
            // Only exactly 200 counts as success; other 2xx codes, such as 204, also take the
            // throwing branch.
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                dealHeaderFields(wapconn, response);

                response.data = download(wapconn.getInputStream());
                
            } else {
                throw new HttpException(response.responseCode, wapconn.getResponseMessage(), wapconn.getRequestMethod(),
                        wapconn.getURL());
            }
        } finally {
            // Runs on success and on every exception; on success the body is already fully in
            // memory by this point.
            if (wapconn != null) {
                wapconn.disconnect();
            }
        }
        return response;
    }

    /**
     * Case-insensitive header lookup that returns the first value. It returns null for a null
     * name, a missing header or an empty value list, and it skips the status-line entry, whose key
     * is null.
     */
    private static String get_http_header_field(String head, HttpURLConnection wapconn) {
        if (head == null) {
            return null;
        }
        head = head.toLowerCase();
        Map<String, List<String>> heads = wapconn.getHeaderFields();
        for (Map.Entry<String, List<String>> h : heads.entrySet()) {
            if (h.getKey() == null) {
                continue;
            }
            if (h.getKey().toLowerCase().equals(head)) {
                if (h.getValue() == null || h.getValue().size() <= 0)
                    return null;
                return h.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * Decompresses a complete gzip byte array in memory; on any IOException, such as input that is
     * not gzip, it prints the trace and returns null instead of throwing.
     */
    public static byte[] GZip_inflate(byte[] cont) {
        GZIPInputStream gis = null;
        ByteArrayOutputStream sOut = null;
        byte[] buf = new byte[1024];
        int n = 0;
        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(cont));
            sOut = new ByteArrayOutputStream(1024);
            while ((n = gis.read(buf)) != -1) {
                sOut.write(buf, 0, n);
            }
            return sOut.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (gis != null) {
                    gis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (sOut != null) {
                    sOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * deal header field info
     */
    public static void dealHeaderFields(HttpURLConnection wapconn, PinResponse p) {
        Map<String, List<String>> heads = wapconn.getHeaderFields();
        for (Map.Entry<String, List<String>> h : heads.entrySet()) {
            // Each value list is copied so the response does not share the connection's lists; the
            // null status-line key is stored too, which HashMap accepts.
            p.headers.put(h.getKey(), new ArrayList<String>(h.getValue()));
        }

        p.contentType = wapconn.getContentType();
        p.contentLength = wapconn.getContentLength();

        String cs = p.contentType;
        if (cs != null) {
            // The charset is everything after "charset=", so "text/html; charset=GBK" gives "GBK".
            // With no charset parameter "utf-8" is assumed, and a null content type leaves the
            // charset null.
            int idx = cs.indexOf("charset=");
            if (idx > -1) {
                cs = cs.substring(idx + "charset=".length());
                if (cs != null)
                    p.charset = cs;
            } else {
                p.charset = "utf-8";
            }
        }
    }

    /**
     * send request header info, and the body for POST requests
     */
    public static void dealRequestHeader(HttpURLConnection wapconn, PinRequest pinRequest) throws IOException {
        wapconn.setRequestProperty("Http-version", "HTTP/1.1");

        if (pinRequest.headers != null) {
            // Custom headers are applied first; setRequestProperty replaces any earlier value for
            // the same key.
            for (PinMap<String, String> p : pinRequest.headers)
                wapconn.setRequestProperty(p.key, p.value);
        }

        wapconn.setRequestMethod(pinRequest.method.toString());
        if (pinRequest.method == PinRequest.RequestMethod.POST) {
            // Because these are set after the custom headers, they override any same-named headers
            // from the request.
            wapconn.setRequestProperty("Content-Type", "application/octet-stream");
            wapconn.setRequestProperty("Content-Length", "" + pinRequest.post.length);
            wapconn.setDoOutput(true);

            // getOutputStream opens the connection, so all headers must be set before it; closing
            // the stream completes the body before the response is read.
            OutputStream os = wapconn.getOutputStream();

            os.write(pinRequest.post);
            os.flush();
            os.close();
        }
    }

}
