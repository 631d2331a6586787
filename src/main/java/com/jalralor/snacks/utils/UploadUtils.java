/*
 * Uploads one image and a model label as a multipart POST, then returns the "data" string from the
 * server's JSON reply. A non-200 status or an empty body returns null. A JSON status other than 1
 * throws ServerException carrying the whole reply, and malformed JSON throws DataException. The
 * HTTP client is created on each call and closed on every exit path.
 */
package com.jalralor.snacks.utils;

import android.net.Uri;
import android.net.http.AndroidHttpClient;

import com.jalralor.libs.network.exception.DataException;
import com.jalralor.libs.network.exception.ServerException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * utils for uploading multi-part files
 */
public class UploadUtils {

    /**
     * Read once when the class loads, from the "snacks.server" system property with a fallback
     * host, and then given the upload path as a suffix.
     */
    private static final String UPLOAD_URL = System.getProperty("snacks.server", "http://www.upload-host.example") + "/image/commons/upload";

    public static String upload(Uri uri, String model) throws IOException {

        // create a new http request
        HttpPost request = new HttpPost(UPLOAD_URL);

        // create multi-part entity to hold the binary data to upload.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("model", new StringBody(model));
        // The part's file name comes from getFileName, so an image Uri ending in "photo" is sent
        // as "photo.jpg".
        entity.addPart("image", new InputStreamBody(ImageUtils.getShrinkedImage(uri), getFileName(uri)));

        request.setEntity(entity);

        AndroidHttpClient client = AndroidHttpClient.newInstance("example-android");
        try {
            HttpResponse response = client.execute(request);

            // check http status code
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                // Returns before the body is read; callers must treat null as a failed upload.
                return null;
            }

            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                String result = EntityUtils.toString(responseEntity);
                
                //parse the response
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    // For example, {"status":1,"data":"x"} returns "x".
                    if (status != 1) {
                        throw new ServerException(status, json.toString());
                    }

                    return json.getString("data");
                } catch (JSONException e) {
                    throw new DataException(e);
                }
            }
            return null;
        } finally {
            client.close();
        }
    }

    private static String getFileName(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        // A null last segment passes through as null. The check is case-sensitive, so "a.jpg" is
        // kept while "a.JPG" becomes "a.JPG.jpg".
        if (lastPathSegment != null && !lastPathSegment.endsWith(".jpg")) {
            //add a default file name
            lastPathSegment += ".jpg";
        }

        return lastPathSegment;
    }
}
