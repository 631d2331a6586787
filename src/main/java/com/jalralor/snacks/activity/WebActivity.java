/*
 * Shows a web page in a WebView and handles certain links itself, to share content, react to a
 * payment result or open a shop. The title and start URL come from intent extras. Every navigation
 * passes through shouldOverrideUrlLoading, which sends share links to ShareUtils or the social
 * service, the payment callback to doPayResualt and shop links to shopDetail, and loads anything
 * else in the same view. After a share, the page's callback URL is fetched in the background, and
 * on HTTP 200 the start page is reloaded. Results from onActivityResult go to the ShareUtils of
 * the latest share.
 */
package com.jalralor.snacks.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralor.snacks.utils.Utils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("SetJavaScriptEnabled")
@EActivity(R.layout.fragment_help)
public class WebActivity extends PinBaseActivity {

    /**
     * Intent extra key for the title; when the extra is empty, the page's own title is used.
     */
    public static final String KEY_TITLE = "key_title";
    /**
     * Intent extra key for the first URL to load; when it is empty, nothing is loaded.
     */
    public static final String KEY_URL = "key_url";

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @ViewById(R.id.fragment_help_WebView)
    WebView mFragmentHelpWebView;

    @Extra(KEY_TITLE)
    String mTitle;

    @Extra(KEY_URL)
    String mUrl;

    /**
     * Social share service keyed by this class's name; shareWeiXin configures it and posts through
     * it.
     */
    UMSocialService mController;

    @Bean
    GeneralInfoManager mGeneralInfoManager;

    /**
     * Null until the first "type=all" share link, then replaced on each such link; kept so that
     * onActivityResult can pass results to it.
     */
    ShareUtils mShareUtils;

    @AfterViews
    @SuppressWarnings("deprecation")
    protected void initViews() {

        mController = UMServiceFactory.getUMSocialService(getClass().getName(), RequestType.SOCIAL);
        // The refresh listener is empty; the layout only shows a loading indicator, which
        // onPageStarted and onPageFinished switch on and off.
        ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(0).listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {

            }

        }).setup(mPullToRefreshLayout);

        // 打开javascript支持
        WebSettings settings = mFragmentHelpWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title extra wins over any title the page reports; without one, each loaded
                // page's title replaces the activity title.
                if (TextUtils.isEmpty(mTitle)) {
                    setTitle(title);

                } else {
                    setTitle(mTitle);

                }
            }
        };

        // 5.设置WebView不显示垂直滚动条
        mFragmentHelpWebView.setWebChromeClient(wvcc);
        mFragmentHelpWebView.setVerticalScrollBarEnabled(false);
        mFragmentHelpWebView.setBackgroundColor(0); // 透明

        mFragmentHelpWebView.setHorizontalScrollBarEnabled(false);
        mFragmentHelpWebView.getSettings().setBlockNetworkImage(false);
        CookieManager.getInstance().setAcceptCookie(true);
        mFragmentHelpWebView.setWebViewClient(new WebViewClient() {
            // Returning true in every branch stops the WebView from navigating on its own:
            // ordinary links are loaded explicitly with view.loadUrl, so they stay in this view,
            // and custom-scheme links are consumed here.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // 当点击超链接时，使应用程序自己处理
                // 而不是打开默认的web浏览器进行处理
                if (url.startsWith("pdsnacks://share_weixin?")) {
                    try {
                        // Query parameters are read into a map; type=all picks the multi-platform
                        // share through ShareUtils, and any other type picks the single circle
                        // share in shareWeiXin.
                        final Map<String, String> map = Utils.getParamsMap(url);
                        if (map.get("type") != null && TextUtils.equals(map.get("type"), "all")) {
                            mShareUtils = new ShareUtils(mContext);
                            mShareUtils.setSharelistenser(new SnsPostListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                                    // Called on every completion whatever eCode is, whereas
                                    // shareWeiXin calls back only on code 200.
                                    visiteCallback(map.get("callback"));
                                }
                            });
                            // The third argument is the "weibo" value followed directly by the
                            // "url" value.
                            mShareUtils.share(map.get("title"), map.get("content"), map.get("weibo") + map.get("url"), "", map.get("url"), map.get("image"), false);
                        } else {
                            // The whole link is percent-decoded as UTF-8 before shareWeiXin splits
                            // it, so its values arrive already decoded.
                            shareWeiXin(URLDecoder.decode(url, "UTF-8"));
                        }
                    } catch (Exception e) {
                        // Any failure while parsing or sharing is only logged; the link is still
                        // consumed because the method returns true.
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http://api.shop.example/pay/wap/callback?")) {
                    // The payment return page is handled in code instead of being shown.
                    doPayResualt(url);
                } else if (url.startsWith("pdsnacks://shop_detail")) {
                    shopDetail(url);
                } else {
                    view.loadUrl(url);

                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with onPageStarted: the indicator is visible while each page loads and is
                // hidden when loading finishes.
                mPullToRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPullToRefreshLayout.setRefreshing(true);
            }
        });
        if (!TextUtils.isEmpty(mUrl)) {
            mFragmentHelpWebView.loadUrl(mUrl);
        }
    }

    /**
     * Opens the shop named in the link's query. shopId must be a decimal long, or Long.parseLong
     * throws NumberFormatException; a missing shopName is passed on as null.
     */
    private void shopDetail(String url) {

        Map<String, String> map = Utils.getParamsMap(url);
        Intent intent = new Intent(mContext, ShopDetailActivity_.class);
        intent.putExtra("extra_shop_id", Long.parseLong(map.get("shopId")));
        intent.putExtra("extra_shop_name", map.get("shopName"));
        startActivity(intent);
    }

    /**
     * Reads the order number and the result from the callback query by splitting on "&". For
     * ".../callback?out_trade_no=123&result=success" the segments give orderNo "123" and payStatus
     * "success". The prefix is removed from the order number only when out_trade_no is the first
     * parameter.
     */
    private void doPayResualt(String url) {
        String[] resualt = url.split("&");
        String orderNo = null;
        String payStatus = null;
        for (String temp : resualt) {
            if (temp.contains("out_trade_no=")) {
                orderNo = temp.replace("http://api.shop.example/pay/wap/callback?out_trade_no=", "");
                continue;
            }
            if (temp.startsWith("result=")) {
                payStatus = temp.replace("result=", "");
                continue;
            }
        }
        // Any other result, or a missing one, leaves the user on the page.
        if (TextUtils.equals(payStatus, "success")) {
            // Closes this page, then starts the home, order list and order detail screens in that
            // order, so the order detail ends up on top with the other two beneath it.
            finish();
            Intent intent = new Intent(mContext, HomeActivity_.class);
            startActivity(intent);
            Intent intent1 = new Intent(mContext, OrderListActivity_.class);
            startActivity(intent1);
            Intent intent2 = new Intent(mContext, OrderDetailActivity_.class);
            intent2.putExtra("order_no", orderNo);
            startActivity(intent2);
        }

    }

    /**
     * Takes content, title, url and callback from the decoded link and posts a WEIXIN_CIRCLE share
     * through mController. A key is matched only at the start of a "&"-separated segment, so the
     * first parameter, which still begins with the scheme, is not picked up; missing keys stay
     * null.
     */
    private void shareWeiXin(String url) {
        String appID = "YOUR_WEIXIN_APP_ID";

        String[] params = url.split("&");
        String shareContent = null;
        String shareTitle = null;
        String shareUrl = null;
        String callback = null;
        for (String tempStr : params) {
            if (tempStr.startsWith("content=")) {
                shareContent = tempStr.replace("content=", "");
                continue;
            }
            if (tempStr.startsWith("title=")) {
                shareTitle = tempStr.replace("title=", "");
                continue;
            }
            if (tempStr.startsWith("url=")) {
                shareUrl = tempStr.replace("url=", "");
                continue;
            }
            if (tempStr.startsWith("callback=")) {
                callback = tempStr.replace("callback=", "");
                continue;
            }
        }
        // The listener needs an effectively final copy of the callback URL.
        final String finalCallback = callback;

        mController.getConfig().supportWXCirclePlatform(mContext, appID, shareUrl);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareContent);
        // The share image is always the launcher icon; only the title and content come from the
        // link.
        circleMedia.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
        mController.setShareMedia(circleMedia);
        mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // The page's callback is visited only when the share reports code 200.
                if (eCode == 200) {
                    visiteCallback(finalCallback);
                }
            }
        });
    }

    /**
     * Sends a GET to callUrl on an AsyncTask worker thread, with a 15-second connect timeout and a
     * 10-second read timeout. On HTTP 200 the start URL mUrl, not callUrl, is reloaded on the UI
     * thread so the page can show the new state. The response stream is opened and closed without
     * being read, and any IOException, such as one from a malformed URL, is ignored.
     */
    private void visiteCallback(final String callUrl) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                InputStream is = null;
                try {
                    URL url = new URL(callUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    if (conn.getResponseCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @SuppressLint("SetJavaScriptEnabled")
                            @Override
                            public void run() {
                                mFragmentHelpWebView.loadUrl(mUrl);

                            }
                        });
                    }
                    is = conn.getInputStream();// 获取输入流
                    if (is == null)
                        return null;
                } catch (IOException e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

        }.execute();
    }

    /**
     * @功能描述 : 处理回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mShareUtils exists only after a "type=all" share link, so results are forwarded only in
        // that case.
        if (mShareUtils != null) {
            mShareUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

}
