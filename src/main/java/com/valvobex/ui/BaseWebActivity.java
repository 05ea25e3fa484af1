/*
 * Hosts one web page in a full-screen window. onCreate lets the window draw behind a transparent
 * status bar, and onStart pads the "root" view by the status-bar height. A subclass then calls
 * initWebView, which builds the WebView inside "web_container" and loads the URL. Each navigation
 * passes through the WebViewClient: it records currentUrl, hands non-http schemes to other apps,
 * and calls bridgeFor so that the "android" bridge follows the origin of the first URL. A
 * main-frame failure or an HTTP 500 swaps the page for an error panel whose reload button retries
 * currentUrl. onDestroy tears the WebView down.
 */
package com.valvobex.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.HttpURLConnection;

import app.device.SdkHelper;

import app.net.ShellLogger;
import app.net.ShellUtils;

public class BaseWebActivity extends Activity {
    public static final String TAG = BaseWebActivity.class.getSimpleName();
    /**
     * Created by initWebView and set back to null in onDestroy; onBackPressed and bridgeFor use it
     * directly.
     */
    public WebView webView;
    /**
     * Last URL a navigation went to. Both shouldOverrideUrlLoading variants set it before the
     * load, and the reload button loads it again.
     */
    public String currentUrl;
    /** The "android" bridge and the origin of the first URL; only pages of that origin get it. */
    public Object jsInterface;
    public Uri bridgeOrigin;

    /**
     * Runs on every start, so the padding is recomputed each time. The platform dimension
     * "status_bar_height" is looked up by name, and the padding falls back to 0 when that lookup
     * finds nothing or throws. Since onCreate lays the content out behind the status bar, this
     * padding is what keeps the content below it.
     */
    @Override public void onStart() {
        super.onStart();

        // View ids are resolved by name through SdkHelper, so the layout must contain a view with
        // the id "root".
        View rootView = findViewById(SdkHelper.getResourceId(this, "id","root"));
        // 顶部留出状态栏高度
        int statusBarHeight;
        try {
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(identifier);
            } else {
                statusBarHeight = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            statusBarHeight = 0;
        }
        rootView.setPadding(0, statusBarHeight, 0 ,0);
    }

    /**
     * Needs a content view whose layout has web_container, web_pb, web_err_tips, bt_reload, tv_qq
     * and tv_wx. title may be null, and then page titles are not shown.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebView(Object jsInterface, final TextView title, String url) {
        currentUrl = url;
        this.jsInterface = jsInterface;
        // The bridge origin is fixed here from the first URL; later navigations change currentUrl
        // but never this.
        bridgeOrigin = Uri.parse(url);

        final ViewGroup webContainer = findViewById(SdkHelper.getResourceId(this, "id","web_container"));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Uses this activity as its context, so the page's select lists and script dialogs get a window.
        webView = new WebView(this);
        webView.setLayoutParams(params);
        webContainer.addView(webView);

        final ProgressBar progressBar = findViewById(SdkHelper.getResourceId(this, "id", "web_pb"));
        final ViewGroup errorTips = findViewById(SdkHelper.getResourceId(this, "id", "web_err_tips"));
        // Retry shows the progress bar and page again and hides the error panel. It clears the
        // cache first so the reload does not reuse a stored copy.
        findViewById(SdkHelper.getResourceId(this, "id", "bt_reload")).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.VISIBLE);
                errorTips.setVisibility(View.GONE);
                webView.clearCache(true);
                webView.loadUrl(currentUrl);
            }
        });

        // The contact buttons pass the string resource kefu_qq_value to ShellUtils.openQqChat, and
        // tv_wx calls ShellUtils.launchWeChat; both use this activity as the context.
        findViewById(SdkHelper.getResourceId(this, "id", "tv_qq")).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ShellUtils.openQqChat(BaseWebActivity.this, SdkHelper.getResourceString(BaseWebActivity.this, "kefu_qq_value"));
            }
        });

        findViewById(SdkHelper.getResourceId(this, "id", "tv_wx")).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ShellUtils.launchWeChat(BaseWebActivity.this);
            }
        });



        // The object's methods become callable from page script under the name "android". A null
        // argument adds no bridge; links to another origin drop it (see bridgeFor).
        if (jsInterface != null) webView.addJavascriptInterface(jsInterface, "android");
        // JavaScript must be on for the bridge to be callable. Zoom is turned off in all three
        // forms, and with LOAD_NO_CACHE every load goes to the network.
        WebSettings settings = webView.getSettings();
        // 支持JS
        settings.setJavaScriptEnabled(true);
        // 设置默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        // 设置渲染优化
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 加载图片
        settings.setLoadsImagesAutomatically(true);
        // 是否开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        // 是否支持缩放，默认为true。
        settings.setSupportZoom(false);
        // 设置此属性，可任意比例缩放。
        settings.setBuiltInZoomControls(false);
        // 是否显示WebView内置的缩放控件。
        settings.setDisplayZoomControls(false);
        // 当页面宽度大于WebView宽度时，是否使用一个较宽的布局。
        // 注意：如果页面定义了viewport，即<meta name="viewport">，该属性将被忽略。
        settings.setUseWideViewPort(true);
        // 是否缩放页面内容以适应WebView。
        // 如果页面定义了viewport，即<meta name="viewport">，该属性将被忽略。
        settings.setLoadWithOverviewMode(true);
        // 设置显示样式。
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // webview是否隐藏垂直滚动条和设置垂直滚动条的风格
        webView.setVerticalScrollBarEnabled(false);
        // webview是否隐藏水平滚动条和设置水平滚动条的风格
        webView.setHorizontalScrollBarEnabled(false);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // In compatibility mode an https page may still load some http subresources, as the
        // WebView decides. file: URLs get no file access of any kind.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 加载webview客户端
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            // The error description is read only on M and above. Only main-frame errors switch to
            // the error panel; subresource errors are just logged. Loading about:blank first
            // clears the failed page and its title.
            @Override public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ShellLogger.debug(TAG, "web receive error: " + err.getDescription());
                }

                // 主框架加载错误时显示错误提示
                if (req.isForMainFrame()) {
                    // 1.清空当前页，包括标题
                    view.loadUrl("about:blank");
                    // 2.隐藏加载中的显示错误
                    webContainer.setVisibility(View.GONE);
                    errorTips.setVisibility(View.VISIBLE);
                }

                super.onReceivedError(view, req, err);
            }

            // Also fires for the about:blank load after an error, so the bar does not stay visible
            // behind the error panel.
            @Override public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // Subresource requests whose path ends in /favicon.ico return early without logging.
            // Every other HTTP error is logged, but only status 500 shows the error panel, for
            // subresources as well as the main frame. For example, a 404 on an image is only
            // logged, while a 500 on a script hides the whole page.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (!request.isForMainFrame()) {
                    String path = request.getUrl().getPath();
                    if (path.endsWith("/favicon.ico")) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        return;
                    }
                }

                ShellLogger.debug(TAG, "web http receive error: " + errorResponse.getReasonPhrase());

                // 加载错误(HTTP 500 状态码)时显示错误提示
                int statusCode = errorResponse.getStatusCode();
                if (HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
                    view.loadUrl("about:blank");
                    webContainer.setVisibility(View.GONE);
                    errorTips.setVisibility(View.VISIBLE);
                }

                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Used on releases before N; the variant below holds the same rules. An http or https
            // URL updates the bridge and returns super's result, so the WebView loads it itself.
            // Any other scheme, such as tel:123, is sent out as a browsable ACTION_VIEW intent,
            // and returning true keeps the WebView from loading it.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                currentUrl = url;
                ShellLogger.debug(TAG, "web load url: " + currentUrl);

                if (url.startsWith("http") || url.startsWith("https")) {
                    bridgeFor(url);
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves only implicit matching on the
                        // action, data and BROWSABLE category. If no app matches, startActivity
                        // throws, and the catch shows the "intent_error" toast.
                        it.setComponent(null);
                        it.setSelector(null);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShellUtils.showToast(BaseWebActivity.this, SdkHelper.getResourceString(BaseWebActivity.this, "intent_error"), false, true);
                    }

                    return true;
                }
            }

            // Used on N and above; the URL comes from the request, and the rules match the String
            // variant above.
            @TargetApi(Build.VERSION_CODES.N)
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                currentUrl = request.getUrl().toString();
                ShellLogger.debug(TAG, "web load url: " + currentUrl);

                if (currentUrl.startsWith("http") || currentUrl.startsWith("https")) {
                    bridgeFor(currentUrl);
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        it.setComponent(null);
                        it.setSelector(null);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShellUtils.showToast(BaseWebActivity.this, SdkHelper.getResourceString(BaseWebActivity.this, "intent_error"), false, true);
                    }

                    return true;
                }
            }
        });
        // 设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            // Copies each page title into the title view when one was given.
            @Override public void onReceivedTitle(WebView view, String t) {
                if (title != null) {
                    title.setText(t);
                }
            }
        });

        // 加载需要显示的网页
        webView.loadUrl(currentUrl);
        ShellLogger.debug(TAG, "web load url: " + currentUrl);
    }

    /**
     * Before url loads, adds the bridge if url has the first URL's scheme, host and port, else
     * removes it. The WebView applies the change to the next page it loads.
     */
    public void bridgeFor(String url) {
        // With no bridge object there is nothing to add or remove.
        if (jsInterface == null) return;
        Uri uri = Uri.parse(url);
        // Compares the scheme and the authority (host, port and any user info) as plain strings.
        // An origin with authority host:8443 therefore does not match a link to host with no port,
        // and the bridge is removed.
        if (TextUtils.equals(uri.getScheme(), bridgeOrigin.getScheme()) && TextUtils.equals(uri.getAuthority(), bridgeOrigin.getAuthority())) {
            webView.addJavascriptInterface(jsInterface, "android");
        } else {
            webView.removeJavascriptInterface("android");
        }
    }

    /**
     * Turns on hardware acceleration and keeps the screen on while this activity is visible. On P
     * and above the content may also extend into short-edge display cutouts.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 允许使用缺口屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // 布局位于状态栏下方
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        View decorView = getWindow().getDecorView();
        // The translucent flags are cleared because setStatusBarColor takes effect only when
        // FLAG_TRANSLUCENT_STATUS is clear and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        decorView.setSystemUiVisibility(flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // android6.0以后可以对状态栏文字颜色和图标进行修改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above this replaces the flags set above with a full-screen layout plus dark
            // status-bar icons; LAYOUT_STABLE is not part of this set.
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Back steps through the page history first and closes the activity only when no earlier page
     * remains.
     */
    @Override public void onBackPressed() {
        if (webView.canGoBack()) {
            // 返回上一页面
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The null check covers an activity whose initWebView never ran. The order of steps matters:
     * the page is blanked and loading stopped, and the clients are detached so no callbacks reach
     * this finishing activity. The view is then removed from its parent before destroy() is
     * called.
     */
    @Override public void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();

            if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);

            webView.setTag(null);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);

            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
