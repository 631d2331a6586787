/*
 * Shows one dish passed in as an intent extra: an image pager, badges, prices, a countdown,
 * package contents, a quantity stepper and either a text description or a web page. All setup runs
 * once in init after the views are bound. It reads dishInfo and passtime, and it writes the
 * quantity the user picks back through mPlaceOrderManager, so the order manager is the shared
 * state. The embedded WebView gets a user agent extended with the app version, user id and device
 * id. Two nested client classes handle page errors, SSL failures, JavaScript dialogs and console
 * logging. The screen closes from a click, or when the scroll view jumps back to its top.
 */
package com.jalralor.snacks.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.UDID;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.ImageAdapter;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.UserManager_;
import com.jalralor.snacks.view.CountDownTextView;
import com.jalralor.snacks.view.MyCoutView;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.snacks.view.tag.AutoNextLineLinearLayout;
import com.jalralor.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_dish_detail)
public class DishDetailActivity extends Activity {

    /**
     * Intent extra key under which the caller passes the DishInfo to show.
     */
    public static final String EXTRA_DISH = "extra_dish";
    /**
     * Log tag used by this activity and its web clients.
     */
    public static final String TAG = "dish";

    @ViewById
    ViewPager viewPager;
    @ViewById
    TextView dishTitle;
    @ViewById
    TextView dishMessage;
    @ViewById
    ImageView dishHot;
    @ViewById
    ImageView dishFree;
    @ViewById
    ImageView dishNew;
    @ViewById
    ImageView dishSale;
    @ViewById
    TextView dishPrice;
    @ViewById
    TextView dishDiscountPrice;
    @ViewById
    CirclePageIndicator indicator;
    @ViewById
    CountDownTextView countDownTextView;
    @ViewById
    RelativeLayout rootView;
    @ViewById
    RelativeLayout childDishRelativelayout;
    @ViewById
    AutoNextLineLinearLayout autoNextLineLinearlayout;
    @ViewById
    MyCoutView myCoutView;
    @ViewById(R.id.cacel_order_imageView)
    ImageView cancelImageView;
    @ViewById(R.id.dishDiscountMessage)
    TextView dishDiscoutMessage;
    @ViewById
    WebView webView;
    @ViewById
    NestedScrollView scrollView;
    @Extra(EXTRA_DISH)
    DishInfo dishInfo;
    @Bean
    PlaceOrderManager mPlaceOrderManager;
    /**
     * Text appended to the WebView's user agent; set once in init.
     */
    private String mUserAgentSuffix;
    /**
     * Default user agent, captured the first time a suffix is applied so later calls rebuild from
     * it instead of stacking suffixes.
     */
    private String mOriginUserAgent = null;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @AfterViews
    void init() {
        // The %d requires an integral user info id. This runs before the WebView settings below,
        // and updateUserAgent is called again after them.
        setUserAgentSuffix(String.format("yexiao/%s userInfoId/%d uuid/%s",
                App.get().getVersionName(), UserManager_.getInstance_(App.get()).getUserInfoId(), UDID.get()));
        FontUtils.applyTo(rootView);
        if (dishInfo != null) {
            // Image choice, in order: the bigImages array if non-empty, else bigImage if
            // non-empty, else smallImage; e.g. bigImages null, bigImage "" gives a one-item array
            // holding smallImage.
            String[] imageUrls;
            if (dishInfo.bigImages != null && dishInfo.bigImages.length != 0) {
                imageUrls = dishInfo.bigImages;
            } else if (TextUtils.isEmpty(dishInfo.bigImage)) {
                imageUrls = new String[]{dishInfo.smallImage};
            } else {
                imageUrls = new String[]{dishInfo.bigImage};
            }
            ImageAdapter imageAdapter = new ImageAdapter(this, imageUrls);
            viewPager.setAdapter(imageAdapter);
            indicator.setViewPager(viewPager);
            dishTitle.setText(dishInfo.dishName);
            // Lets a long description scroll inside the TextView's own bounds.
            dishMessage.setMovementMethod(new ScrollingMovementMethod());
            dishMessage.setText(dishInfo.description);
            // Each flag shows its badge only when greater than zero; zero or negative hides it.
            if (dishInfo.isHot > 0) {
                dishHot.setVisibility(View.VISIBLE);
            } else {
                dishHot.setVisibility(View.GONE);
            }
            if (dishInfo.isNew > 0) {
                dishNew.setVisibility(View.VISIBLE);
            } else {
                dishNew.setVisibility(View.GONE);
            }
            if (dishInfo.isFree > 0) {
                dishFree.setVisibility(View.VISIBLE);
            } else {
                dishFree.setVisibility(View.GONE);
            }
            if (dishInfo.isDiscount > 0) {
                dishSale.setVisibility(View.VISIBLE);
            } else {
                dishSale.setVisibility(View.GONE);
            }
        }
        FontUtils.applyTo(dishPrice);
        // A free dish or a positive discountPrice shows two prices: the discount price, and the
        // original price struck through. E.g. price 20, discountPrice 15 shows 15 next to a
        // crossed-out 20; with discountPrice 0 and not free, only the plain price is shown.
        if (dishInfo.isFree > 0 || dishInfo.discountPrice > 0) {
            dishDiscountPrice.setVisibility(View.VISIBLE);
            dishDiscountPrice.setText(Res.getString(R.string.yuan, dishInfo.discountPrice));
            dishPrice.setText(Res.getString(R.string.yuanjia_yuan, dishInfo.price));
            // setFlags replaces all paint flags, so anti-aliasing is listed again alongside the
            // strike-through.
            dishPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
        } else {
            dishPrice.setText("¥" + dishInfo.price);
            dishDiscountPrice.setText(null);
            dishDiscountPrice.setVisibility(View.GONE);
        }
        // Applies in both branches, so the plain-price case is also anti-aliased.
        dishPrice.getPaint().setAntiAlias(true);
        // Countdown seconds come from the discount, falling back to the limit rule only when the
        // discount countdown is zero.
        long finishTime = dishInfo.discountCountdown;
        if (finishTime == 0 && dishInfo.limitRule != null) {
            finishTime = dishInfo.limitRule.countdown;
        }
        // Converts seconds to milliseconds and subtracts passtime. E.g. 90 s with passtime 5000
        // gives 85000 ms, so the countdown shows; with passtime 95000 the result is negative and
        // it is hidden.
        finishTime = finishTime * 1000 - passtime;
        countDownTextView.setFinishTime(finishTime);
        if (finishTime > 0) {
            countDownTextView.setVisibility(View.VISIBLE);
            countDownTextView.startCountDown();
        } else {
            countDownTextView.setVisibility(View.GONE);
        }
        if (dishInfo.packageItems != null
                && dishInfo.packageItems.size() > 0) {
            childDishRelativelayout.setVisibility(View.VISIBLE);
            autoNextLineLinearlayout.putData(dishInfo.packageItems);
        } else {
            childDishRelativelayout.setVisibility(View.GONE);
        }
        myCoutView.setmOnCountClick(new MyCoutView.OnCountClick() {
            @Override
            public boolean onMinusClick() {
                return false;
            }

            @Override
            public boolean onPlusClick() {
                DishInfo dishInfo = DishDetailActivity.this.dishInfo;
                if (dishInfo.limitRule != null) {
                    final long dishCount = mPlaceOrderManager.getDishCount(dishInfo.dishId);
                    if (dishCount + 1 > dishInfo.limitRule.limitNum) {
                        String message = DishInfo.getTip(dishInfo);
                        final MyDialog2 dialog2 = new MyDialog2(DishDetailActivity.this, message, "确定");
                        // The dialog has only a confirm action, so cancel does nothing.
                        dialog2.setClicklistener(new MyDialog2.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                dialog2.dismiss();
                            }

                            @Override
                            public void doCancel() {

                            }
                        });
                        dialog2.show();
                        return true;
                    }
                }
                return false;
            }
        });
        myCoutView.setOnCountChangedListener(new MyCoutView.CountChangedListener() {
            @Override
            public void onCountChanged(MyCoutView countView, int count, boolean isChangedByUser) {
                if (isChangedByUser) {
                    mPlaceOrderManager.setDishCount(dishInfo.dishId, count);
                }
                if (count == 0) {
                    cancelImageView.setImageResource(R.drawable.order_no);
                } else {
                    cancelImageView.setImageResource(R.drawable.order_yes);
                }
            }
        });
        // Starts the stepper at the quantity already held by the order manager for this dish.
        int count = mPlaceOrderManager.getDishCount(dishInfo.dishId);
        myCoutView.setCount(count);

        // 如果余量大于0且不是即将上架 可点单否则显示灰色
        if (dishInfo.remainder > 0 && dishInfo.isComingSoon <= 0) {
            myCoutView.setenabled(true);
        } else {
            myCoutView.setenabled(false);
        }
        // 即将上架显示 “即将上架”
        if (dishInfo.isComingSoon > 0) {
            myCoutView.settext("即将上架");
        }
        // 卖完了显示 “卖光了”
        if (dishInfo.remainder <= 0) {
            myCoutView.settext("卖光了");
        }
        if (TextUtils.isEmpty(dishInfo.discountDesc)) {
            dishDiscoutMessage.setVisibility(View.GONE);
        } else {
            dishDiscoutMessage.setVisibility(View.VISIBLE);
            dishDiscoutMessage.setText(dishInfo.discountDesc);
        }
        // Set even when the view is hidden, so it scrolls if text is shown later.
        dishDiscoutMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The client must be set before loadUrl so error, SSL and page-finished callbacks apply to
        // the first load.
        webView.setWebViewClient(new BaseWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only on API 17 and up; exposes this activity to page scripts under the name BaseWeb.
            webView.addJavascriptInterface(this, "BaseWeb");
        }
        webView.setBackground(new ColorDrawable(0xffffffff));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Always fetches from the network, never from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        // Reapplies the suffix now that the settings are in place. mOriginUserAgent was captured
        // on the first call, so the result stays "original suffix" rather than gaining the suffix
        // twice.
        updateUserAgent();
        CookieManager.getInstance().setAcceptCookie(true);
        // With a URL, the web page loads and onPageFinished later hides dishMessage. Without one,
        // only the text description shows.
        if (dishInfo.descUrl != null) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(dishInfo.descUrl);
        } else {
            dishMessage.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 拉回到顶部时关闭页面
                if (scrollY==0 && oldScrollY>40){
                    finishView();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("菜品大图");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("菜品大图");
    }

    /**
     * Milliseconds already elapsed, subtracted from the countdown in init; with no value given its
     * extra key is the field name.
     */
    @Extra
    long passtime;

    /**
     * Also called from the scroll listener. Finishes without its own transition; onDestroy
     * requests the close animation.
     */
    @Click(R.id.cancelImageView)
    void finishView() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests the close animation as the activity goes away.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, so the popup animation holds whenever the window comes back.
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopupAnimation);
    }

    /**
     * Overload with a View argument that also sets the close transition right after finish.
     */
    public void finishView(View view) {
        finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    /**
     * WebView callbacks for navigation, errors and SSL problems on the description page.
     */
    private class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only before API 11 does the activity's hook get a chance to stop a load; the hook
            // here returns false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (DishDetailActivity.this.shouldOverrideUrlLoading(url)) {
                    view.stopLoading();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the text description once the page has rendered, leaving only the web version.
            dishMessage.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Log.d(TAG, String.format("Error %d: %s url=%s", errorCode, description, failingUrl));
            ToastUtils.showFailureToast("页面加载失败");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.d(TAG, "Error %d: %s url=%s", request, error, "e");

            Log.d("result", "error is " + request + " erro =" + error);
            // The base implementation forwards main-frame errors to the older overload above, so
            // those still show the toast.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // Cancels the load on any certificate error, so the page does not display.
            handler.cancel();
            Log.d("result", "error is  error =" + error);
        }
    }

    /**
     * Chrome callbacks that turn JavaScript dialogs into app dialogs and log console output.
     */
    public class BaseWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            try {
                new AlertDialogFragment.Builder()
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .create().show();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {


            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            try {
                new AlertDialogFragment.Builder()
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .create().show();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs level, source, line and message for each console message, then lets the base
            // class decide the return value.
            Log.d(TAG, String.format("[%s] %s:;;;%s,,,, %s", consoleMessage.messageLevel(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Stores the suffix and applies it at once; it has no effect while webView is still null.
     */
    protected void setUserAgentSuffix(String suffix) {
        mUserAgentSuffix = suffix;
        updateUserAgent();
    }

    /**
     * Does nothing when there is no WebView or the suffix is empty. Otherwise it rebuilds the
     * agent from the cached original.
     */
    private void updateUserAgent() {
        if (webView != null) {
            if (StringUtils.isNotEmpty(mUserAgentSuffix)) {
                if (mOriginUserAgent == null) {
                    mOriginUserAgent = webView.getSettings().getUserAgentString();
                }
                webView.getSettings().setUserAgentString(mOriginUserAgent + " " + mUserAgentSuffix);
            }
        }
    }

    /**
     * Hook checked in onPageStarted on old API levels; returning true would stop that page load.
     */
    protected boolean shouldOverrideUrlLoading(String url) {
        return false;
    }
}
