/*
 * Stand-in for android.net.http.AndroidHttpClient, which left the Android platform at API 23.
 * It hands each request to an Apache HttpClient 4.3 client (org.apache.httpcomponents httpclient,
 * on the class path) built with the caller's user agent and the platform class's 60 second
 * timeouts. Only the members the app calls are here.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

public final class AndroidHttpClient {

    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    /**
     * A new client sending the given User-Agent. Close it when done.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .build();
        // Unlike the platform class, this client follows redirects itself and does not refuse
        // requests made on the main thread.
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .build());
    }

    /**
     * Sends the request. The response entity stays readable until {@link #close()}.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /**
     * Releases the connections of this client.
     */
    public void close() {
        try {
            delegate.close();
        } catch (IOException ignored) {
            // nothing is left to release
        }
    }
}
