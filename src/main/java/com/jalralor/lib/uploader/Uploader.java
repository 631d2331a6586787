/*
 * Sends one image as a multipart POST with a model field and a shrunk image part named as JPEG,
 * then reads the server's JSON reply. A status of 1 returns the data string as the remote image
 * name. Any other status becomes a ServerException, and unparsable JSON becomes a DataException. A
 * non-200 HTTP reply or an empty body returns null instead of throwing.
 */
package com.jalralor.lib.uploader;

import android.net.Uri;
import android.net.http.AndroidHttpClient;

import com.jalralor.snacks.utils.ImageUtils;
import com.jalralor.libs.network.exception.DataException;
import com.jalralor.libs.network.exception.ServerException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {
    // 注意格式图片请保存为jpg格式
    private final static String UPLOAD_URL = "http://www.images.example/image/commons/upload";

    public static String upload(Uri uri, String model) throws IOException {
        HttpPost httpPost = new HttpPost(UPLOAD_URL);

        HttpEntity httpEntity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .addPart("model", new StringBody(model, ContentType.TEXT_PLAIN))
                .addPart("image", new InputStreamBody(ImageUtils.getShrinkedImage(uri), getFileName(uri)))
                .build();

        httpPost.setEntity(httpEntity);

        String imageName;
        // A new client is created per call and closed in the finally block on every path,
        // including early returns and exceptions.
        AndroidHttpClient client = AndroidHttpClient.newInstance("uploader-android");
        try {
            HttpResponse response = client.execute(httpPost);
            // HTTP success is checked separately from the JSON status, which uses 1 rather than
            // 200 for success.
            if (200 == response.getStatusLine().getStatusCode()) {
                HttpEntity resultEntity = response.getEntity();

                if (resultEntity == null) {
                    return null;
                }

                String responseStr = EntityUtils.toString(resultEntity);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    // getInt throws JSONException for a missing status, and that is also wrapped
                    // as a DataException.
                    int status = jsonObj.getInt("status");
                    if (status == 1) {
                        imageName = jsonObj.getString("data");
                    } else {
                        throw new ServerException(status, jsonObj.toString());
                    }
                } catch (JSONException e) {
                    throw new DataException(e);
                }
            } else {
                return null;
            }
        } finally {
            client.close();
        }

        return imageName;
    }

    private static String getFileName(Uri uri) {
        String fileName = uri.getLastPathSegment();
        // Example: a segment 42 becomes 42.jpg, and a null segment stays null.
        if (fileName != null && !fileName.endsWith(".jpg")) {
            fileName += ".jpg";
        }
        return fileName;
    }
}
