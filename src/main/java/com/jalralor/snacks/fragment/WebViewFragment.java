/*
 * Shows a web page whose URL and optional title arrive as fragment arguments, and turns certain
 * navigations into native actions. onCreate stores the arguments, and initViews configures the
 * WebView once the views are injected. The WebViewClient sends links by prefix: share requests go
 * to native sharing, payment-result callbacks open the order screens, shop links open the shop
 * detail screen, and every other URL loads in the same WebView. A successful share requests the
 * page's callback URL in the background; if that returns HTTP 200, the starting URL reloads. Page
 * start and finish turn the pull-to-refresh indicator on and off, so it serves as a loading
 * indicator.
 */
package com.jalralor.snacks.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralor.skel.app.BaseFragment;
import com.jalralor.snacks.utils.Utils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.activity.OrderDetailActivity_;
import com.jalralor.snacks.activity.OrderListActivity_;
import com.jalralor.snacks.activity.ShopDetailActivity_;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment(R.layout.fragment_help)
public class WebViewFragment extends BaseFragment {

    @Bean
    GeneralInfoManager mGeneralInfoManager;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @ViewById(R.id.fragment_help_WebView)
    WebView mFragmentHelpWebView;

    /**
     * Starting page, read from the "key_url" argument; visiteCallback also reloads it after a
     * callback returns 200.
     */
    @SuppressWarnings("WeakerAccess")
    public String mUrl;
    /**
     * When this is non-empty, page titles never replace the activity title set by the host.
     */
    @SuppressWarnings("WeakerAccess")
    public String mTitle;

    /**
     * Created in initViews and used by shareWeiXin, so any share request depends on initViews
     * having run first.
     */
    UMSocialService mController;

    /**
     * Assigned only when a share request has type=all; onActivityResult passes results to it.
     */
    ShareUtils mShareUtils;

    /**
     * Without an arguments bundle both fields stay null, so initViews loads nothing and the title
     * follows the page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString("key_url");
            mTitle = args.getString("key_title");
        }
    }

    @AfterViews
    protected void initViews() {

        // The service is keyed by the host activity's class name.
        mController = UMServiceFactory.getUMSocialService(getActivity().getClass().getName(), RequestType.SOCIAL);

        // The refresh listener is empty, so a pull starts no reload; the layout's refreshing state
        // is driven only by onPageStarted and onPageFinished below.
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(new int[]{0})
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                    }
                })
                .setup(mPullToRefreshLayout);

        WebSettings settings = mFragmentHelpWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Copies each page title to the activity, but only when no title came in the arguments.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 设置title
                if (TextUtils.isEmpty(mTitle)) {
                    getActivity().setTitle(title);
                }
            }

        };
        mFragmentHelpWebView.setWebChromeClient(wvcc);

        mFragmentHelpWebView.setVerticalScrollBarEnabled(false);
        // Colour 0 is fully transparent ARGB, so the layout behind the WebView shows through.
        mFragmentHelpWebView.setBackgroundColor(0);
        mFragmentHelpWebView.setHorizontalScrollBarEnabled(false);
        mFragmentHelpWebView.getSettings().setBlockNetworkImage(false);
        CookieManager.getInstance().setAcceptCookie(true);

        mFragmentHelpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A share URL whose query has type=all goes to ShareUtils with its title, content,
                // weibo, url and image values. Any other or missing type passes the whole
                // percent-decoded URL to shareWeiXin. Any exception, such as a decoding failure,
                // is printed and the URL is still consumed.
                if (url.startsWith("pdsnacks://share_weixin?")) {//从html页面，向原生分享接口
                    try {
                        final Map<String, String> map = Utils.getParamsMap(url);

                        if (map.get("type") != null && TextUtils.equals(map.get("type"),
                                "all")) {
                            mShareUtils = new ShareUtils(getActivity());
                            mShareUtils.setSharelistenser(new SocializeListeners.SnsPostListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA med, int i, SocializeEntity socializeEntity) {
                                    //回调接口
                                    visiteCallback(map.get("callback"));
                                }
                            });

                            mShareUtils.share(map.get("title"), map.get("content"), map.get(
                                    "weibo"), "", map.get("url"), map.get("image"), false);
                        } else {
                            shareWeiXin(URLDecoder.decode(url, "UTF-8"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http://api.snacks.jalralor.com/pay/wap/callback?")) {//支付
                    doPayResualt(url);
                } else if (url.startsWith("pdsnacks://shop_detail")) {//查看商家
                    shopDetail(url);
                } else {
                    // Loading ordinary links by hand keeps them in this WebView instead of handing
                    // them to an outside browser.
                    view.loadUrl(url);
                }

                // Returning true for every URL means the WebView never navigates by itself; each
                // branch above decides what happens.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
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
     * The shopId parameter must be present and numeric, or Long.parseLong throws before any
     * activity starts.
     */
    @SuppressWarnings("ConstantConditions")
    private void shopDetail(String url) {
        Map<String, String> map = Utils.getParamsMap(url);

        Intent intent = new Intent(getActivity(), ShopDetailActivity_.class);
        intent.putExtra("extra_shop_id", Long.parseLong(map.get("shopId")));
        intent.putExtra("extra_shop_name", map.get("shopName"));
        startActivity(intent);
    }

    /**
     * Splits the URL on "&". The order number is taken by removing the callback prefix together
     * with its key, so out_trade_no is expected first. For example,
     * "<prefix>out_trade_no=A1&result=success" gives orderno "A1" and result "success". Any result
     * other than "success", including a missing one, does nothing.
     */
    private void doPayResualt(String url) {
        String orderno = null;
        String result = null;
        String[] resualt = url.split("&");
        for (String temp : resualt) {
            if (temp.contains("out_trade_no=")) {
                orderno = temp.replace("http://api.snacks.jalralor.com/pay/wap/callback?out_trade_no=", "");
                continue;
            }
            if (temp.startsWith("result=")) {
                result = temp.replace("result=", "");
                continue;
            }
        }

        if (TextUtils.equals(result, "success")) {
            // finish() only schedules the activity's removal, so getActivity() still works for the
            // intents below. Starting Home, then the order list, then the order detail leaves the
            // detail on top with the list and Home beneath it.
            getActivity().finish();
            Intent intent = new Intent(getActivity(), HomeActivity_.class);
            startActivity(intent);
            Intent orderList = new Intent(getActivity(), OrderListActivity_.class);
            startActivity(orderList);
            Intent orderDetail = new Intent(getActivity(), OrderDetailActivity_.class);
            orderDetail.putExtra("order_no", orderno);
            startActivity(orderDetail);
        }
    }

    /**
     * 微信分享
     */
    private void shareWeiXin(String str) {
        String appID = "YOUR_WEIXIN_APP_ID";//微信appId
        String title = null, url = null, content = null, callback = null;
        // Takes values by key prefix from the decoded URL; a key that is absent stays null, and a
        // repeated key keeps its last value.
        String[] string = str.split("&");
        for (String tempStr : string) {
            if (tempStr.startsWith("content=")) {
                content = tempStr.replace("content=", "");
                continue;
            }
            if (tempStr.startsWith("title=")) {
                title = tempStr.replace("title=", "");
                continue;
            }
            if (tempStr.startsWith("url=")) {
                url = tempStr.replace("url=", "");
                continue;
            }
            if (tempStr.startsWith("callback=")) {
                callback = tempStr.replace("callback=", "");
                continue;
            }
        }
        // Registers the WeChat moments platform with the parsed url before the content is set and
        // posted.
        mController.getConfig().supportWXCirclePlatform(getActivity(), appID, url);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        // The share image is always the app launcher icon; the page supplies no image on this
        // path.
        UMImage localImage = new UMImage(getActivity(), R.drawable.ic_launcher);
        circleMedia.setShareImage(localImage);
        mController.setShareMedia(circleMedia);

        // 分享
        final String finalCallback = callback;
        mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE,
                new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode,
                                           SocializeEntity entity) {
                        // Only result code 200 triggers the callback request; other codes end the
                        // share silently.
                        if (eCode == 200) {
                            //请求回调接口
                            visiteCallback(finalCallback);
                        }
                    }
                });
    }

    /**
     *
     * 回调接口
     */
    private void visiteCallback(final String callUrl) {
        // Performs a GET off the main thread and ignores the response body, opening the stream
        // only to close it. Only the status code matters. Any IOException, including a failed
        // connection, is swallowed and nothing reloads.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                InputStream is = null;

                try {
                    URL url = new URL(callUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The read timeout is 10 s and the connect timeout is 15 s.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();

                    int response = conn.getResponseCode();
                    // getActivity() returns null once the fragment is detached, so the reload is
                    // skipped instead of being posted to a missing activity.
                    Activity activity = getActivity();
                    if (response == 200 && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be touched on the UI thread, so the reload is
                                // posted there from the background task.
                                mFragmentHelpWebView.loadUrl(mUrl);
                            }
                        });
                    }

                    is = conn.getInputStream();
                    if (null == is) {
                        return null;
                    }

                } catch (IOException e) {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    is = null;
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }
        };

        task.execute();
    }

    /**
     * Passes activity results to the ShareUtils made by the most recent type=all share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareUtils.onActivityResult(requestCode, resultCode, data);
    }
}
