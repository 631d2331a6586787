package com.jalralor.snacks.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralor.skel.app.BaseFragment;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.skel.utils.ToastUtils;

import org.json.JSONObject;

/**
 * A screen holding one web page. The page can call the subclass's @JavascriptInterface methods
 * through the "BaseWeb" object and be called back with invokeJs; the subclass sees every link
 * first (shouldOverrideUrlLoading), can let the page's title become the screen's
 * (titleUpdatedToPage) and can add to the User-Agent (setUserAgentSuffix). A loading dialog shows
 * while a page loads.
 */
public class BaseWebFragment extends BaseFragment {

    private static final String JS_INTERFACE_NAME = "BaseWeb";

    private WebView mWebView;
    private String mUserAgentSuffix;
    private String mOriginUserAgent = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new BaseWebViewClient());
        mWebView.setWebChromeClient(new BaseWebChromeClient());
        // Only methods marked @JavascriptInterface are reachable from script from API 17 on, so the
        // bridge is offered only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        }
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // A suffix set before the view existed is applied now.
        updateUserAgent();
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * Back goes back in the page's history first.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    public void loadUrl(String url) {
        if (mWebView != null && url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Appended, after a space, to the WebView's own User-Agent; a later call replaces the earlier
     * suffix.
     */
    protected void setUserAgentSuffix(String suffix) {
        mUserAgentSuffix = suffix;
        updateUserAgent();
    }

    private void updateUserAgent() {
        if (mWebView != null && StringUtils.isNotEmpty(mUserAgentSuffix)) {
            if (mOriginUserAgent == null) {
                mOriginUserAgent = mWebView.getSettings().getUserAgentString();
            }
            mWebView.getSettings().setUserAgentString(mOriginUserAgent + " " + mUserAgentSuffix);
        }
    }

    /**
     * Calls the page's function fn with args, e.g. invokeJs("app.cb", 3, true) runs
     * app.cb(3,true). Strings are passed quoted. Does nothing when fn is empty. May be called from
     * any thread.
     */
    public void invokeJs(String fn, Object... args) {
        if (StringUtils.isEmpty(fn) || mWebView == null) {
            return;
        }
        StringBuilder script = new StringBuilder(fn).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            Object arg = args[i];
            if (arg == null || arg instanceof Number || arg instanceof Boolean) {
                script.append(arg);
            } else {
                script.append(JSONObject.quote(arg.toString()));
            }
        }
        script.append(')');
        final String js = script.toString();
        final WebView webView = mWebView;
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Whether the page's own title becomes the screen's title.
     */
    protected boolean titleUpdatedToPage() {
        return false;
    }

    /**
     * Sees every link before the page follows it; returning true keeps the page where it is.
     */
    protected boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    private class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return BaseWebFragment.this.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoadingDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, String.format("Error %d: %s url=%s", errorCode, description, failingUrl));
            dismissLoadingDialog();
            ToastUtils.showFailureToast("页面加载失败");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    private class BaseWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleUpdatedToPage()) {
                setTitle(title);
            }
        }
    }
}
