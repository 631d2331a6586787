/*
 * Describes one HTTP call for PinHttpConnection: the URL, method, optional body and an ordered
 * header list. newHttpRequest validates the arguments, and the constructor copies the body, so
 * later changes to the caller's array do not affect the request. Headers are created lazily and
 * stored by key, and a repeated key replaces the earlier value.
 */
package com.jalralor.libs.network;

import java.util.ArrayList;

public final class PinRequest {
    String url = null;
    byte[] post = null;
    ArrayList<PinMap<String, String>> headers = null;
    RequestMethod method = RequestMethod.GET;

    private PinRequest(String url, RequestMethod method, byte[] post) {
        this.url = url;
        this.method = method;
        if (post != null) {
            this.post = new byte[post.length];
            System.arraycopy(post, 0, this.post, 0, this.post.length);
            // a request with a body is always sent as POST
            if (this.method == RequestMethod.GET) {
                this.method = RequestMethod.POST;
            }
        }
    }

    public static PinRequest newHttpRequest(String url, RequestMethod method, byte[] post) {
        if (url == null) {
            throw new IllegalArgumentException("URL is null");
        }
        // POST must carry a body; GET and HEAD may pass null.
        if (method == RequestMethod.POST && post == null) {
            throw new IllegalArgumentException("Http Method is POST but post is null");
        }
        return new PinRequest(url, method, post);
    }

    public void addRequestHeader(String key, String value) {
        checkHeaderIsNull();
        addPairToList(new PinMap<String, String>(key, value));
    }

    public void setRequestReferer(String referer) {
        checkHeaderIsNull();
        addPairToList(new PinMap<String, String>("Referer", referer));
    }

    public void setCookie(String cookie) {
        checkHeaderIsNull();
        addPairToList(new PinMap<String, String>("cookie", cookie));
    }

    private void addPairToList(PinMap<String, String> p) {
        for (PinMap<String, String> pp : headers) {
            // Keys are matched case-sensitively, so "Cookie" added by hand and "cookie" from
            // setCookie are kept as two entries.
            if (p.key.equals(pp.key)) {
                pp.value = p.value;
                return;
            }
        }
        headers.add(p);
    }

    private void checkHeaderIsNull() {
        if (headers == null) {
            headers = new ArrayList<PinMap<String, String>>(3);
        }
    }

    /**
     * Drops the header list and body references; adding a header afterwards starts a new empty
     * list.
     */
    public void release() {
        if (headers != null)
            headers.clear();
        headers = null;
        post = null;
    }

    public static enum RequestMethod {
        GET, POST, HEAD
    }
}
