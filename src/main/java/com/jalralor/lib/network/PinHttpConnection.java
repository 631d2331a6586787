/*
 * Runs one blocking HTTP exchange with HttpURLConnection and returns the status, headers, content
 * type, charset and body as a PinResponse. httpDownloadFile opens the connection and lets
 * dealRequestHeader set headers, the method and any POST body. It then checks the status, copies
 * headers through dealHeaderFields and reads the body with download. Its finally block disconnects
 * any opened connection, also when an exception escapes. GZip_inflate is a separate helper for
 * gzip-compressed bytes.
 */
package com.jalralor.lib.network;

import android.content.Context;

import com.jalralor.lib.network.exception.HttpException;
import com.jalralor.lib.network.exception.TimeOutException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class PinHttpConnection {
	/**
	 * Reads the stream to its end in 4096-byte chunks; an empty stream gives an empty array, and a
	 * null stream raises an IOException with no message.
	 */
	private static byte[] download(InputStream ds) throws IOException {
		if (ds != null) {

			byte[] buf = new byte[4096];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
			for (;;) {
				len = ds.read(buf);
				if (len < 0)
					break;
				bos.write(buf, 0, len);
			}

			return bos.toByteArray();
		} else {
			throw new IOException();
		}
	}

	public static PinResponse httpDownloadFile(Context context, PinRequest request) throws IOException {
		PinResponse rtv;
		HttpURLConnection wapconn = null;
		try {
			rtv = new PinResponse();
			URL url = new URL(request.url);
			wapconn = (HttpURLConnection) url.openConnection();
			wapconn.setDoInput(true);

			// The limits are 30 seconds to connect and 90 seconds to wait for data.
			wapconn.setConnectTimeout(30000);
			wapconn.setReadTimeout(90000);
			// setFollowRedirects is static, so this changes the default for every
			// HttpURLConnection in the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);

			// Must run before getResponseCode, because that call sends the request, and request
			// properties can no longer be set once connected.
			dealRequestHeader(wapconn, request);

			rtv.responseCode = wapconn.getResponseCode();
			// Only 200 is accepted; any other code, including other 2xx codes, throws. 404 becomes
			// TimeOutException and the rest become HttpException, both carrying the code and the
			// server message.
			if(rtv.responseCode!=200){
				if(rtv.responseCode==404)
					throw new TimeOutException(rtv.responseCode, wapconn.getResponseMessage());
				else
					throw new HttpException(rtv.responseCode, wapconn.getResponseMessage());
			}

			dealHeaderFields(wapconn,rtv);

			rtv.data = download(wapconn.getInputStream());
		} finally {
			if (wapconn != null) {
				wapconn.disconnect();
			}
		}

		return rtv;
	}

	/**
	 * Looks up a header case-insensitively and returns the first value of the first matching key.
	 * It returns null when field is null, no key matches, or the matched list is empty.
	 */
	private static String get_http_header_field(String field, HttpURLConnection wapconn) {
		String rtv = null;
		if (field != null) {
			field = field.toLowerCase();
			Map<String, List<String>> heads = wapconn.getHeaderFields();
			for (Map.Entry<String, List<String>> h : heads.entrySet()) {
				if (h.getKey() != null && h.getKey().toLowerCase().equals(field)) {
					if(h.getValue()!=null&&h.getValue().size()>0){
						rtv = h.getValue().get(0);
					}
					break;
				}
			}
		}
		return rtv;
	}

	/**
	 * Returns the inflated bytes, or null after printing the stack trace when the input is not
	 * valid gzip data or reading fails.
	 */
	public static byte[] GZip_inflate(byte[] data) {
		GZIPInputStream gzip = null;
		ByteArrayOutputStream bos = null;
		try {
			byte[] b = new byte[1024];
			gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			bos = new ByteArrayOutputStream(1024);
			int r;
			while ((r = gzip.read(b)) != -1)
				bos.write(b, 0, r);
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (gzip != null) {
				try {
					gzip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}


	public static void dealHeaderFields(HttpURLConnection wapconn,PinResponse response){
		Map<String, List<String>> heads=wapconn.getHeaderFields();
		for(Map.Entry<String, List<String>> h:heads.entrySet()){
			// Each value list is copied into a new ArrayList rather than shared with the
			// connection's map.
			response.headers.put(h.getKey(), new ArrayList<String>(h.getValue()));
		}
		response.contentType = wapconn.getContentType();
		response.contentLength = wapconn.getContentLength();

		String cs=response.contentType;
		if (cs != null) {
			// Takes everything after "charset=", so "text/html; charset=gbk" gives "gbk". A type
			// without it defaults to "utf-8", and a null content type leaves charset as it was.
			int idx = cs.indexOf("charset=");
			if (idx > -1) {
				cs = cs.substring(idx + "charset=".length());
				if (cs != null) {
					response.charset = cs;
				}
			}else{
				response.charset="utf-8";
			}
		}
	}

	public static void dealRequestHeader(HttpURLConnection wapconn,PinRequest request) throws IOException{
		// A header named Http-version set by the caller below replaces this one.
		wapconn.setRequestProperty("Http-version", "HTTP/1.1");

		if(request.headers!=null){
			for(PinMap<String, String> p:request.headers){
				wapconn.setRequestProperty(p.key, p.value);
			}
		}

		wapconn.setRequestMethod(request.method.toString());

		// For POST, Content-Type and Content-Length are set after the caller's headers and so
		// override them; request.post must be non-null here. Writing the body opens the
		// connection, which is why this step comes last.
		if(request.method== PinRequest.RequestMethod.POST){
			wapconn.setRequestProperty("Content-Type","application/octet-stream");
			wapconn.setRequestProperty("Content-Length",""+request.post.length);
			wapconn.setDoOutput(true);
			OutputStream os=wapconn.getOutputStream();
			os.write(request.post);
			os.flush();
			os.close();
		}
	}
}
