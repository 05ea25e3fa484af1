/*
 * Robolectric tests of the web page screen through WebActivity, which is opened on a fixed news
 * page. Each test drives the WebViewClient the activity installed, looks up its views by resource
 * name and adjusts the shadow package manager. Results are checked through view visibility, the
 * last URL the WebView loaded, started intents and toasts. The setup turns on activity checking,
 * so an intent that no installed app resolves fails as on a device and reaches the activity's
 * toast path.
 */
package com.valvobex.shellapp;

import static com.valvobex.shellapp.AppHarness.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.device.SdkHelper;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {
    private static final String PAGE = "https://game.example/wz/news.html";
    /**
     * A fixed host-lookup failure, reused for every onReceivedError call.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        @Override public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        @Override public CharSequence getDescription() {
            return "host lookup";
        }
    };
    private WebActivity page;
    private WebViewClient client;

    @Before
    public void open() {
        page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
        client = shadowOf(page.webView).getWebViewClient();
        // With checking on, startActivity throws ActivityNotFoundException for an unresolved
        // intent; that is what produces the intent_error toasts below.
        shadowOf(page.getApplication()).checkActivities(true);
    }

    @Test
    public void mainFrameFailuresShowTheTipsAndReloadRestoresThePage() {
        // A failed main-frame load swaps the page for the error tips and blanks the WebView.
        client.onReceivedError(page.webView, request(PAGE, true), ERROR);
        assertTipsShown(true);
        assertEquals("about:blank", lastUrl(page));
        // Reload hides the tips and loads the page URL again, so the last URL is PAGE once more.
        view("bt_reload").performClick();
        assertTipsShown(false);
        assertEquals(PAGE, lastUrl(page));

        // An HTTP error status on the main frame shows the tips just as a network error does.
        client.onReceivedHttpError(page.webView, request(PAGE, true), response(500));
        assertTipsShown(true);
    }

    @Test
    public void subResourceErrorsAndAFaviconFailureLeaveThePage() {
        // Sub-resource failures, here an image and then the favicon, must not replace the page.
        client.onReceivedError(page.webView, request("https://game.example/a.png", false), ERROR);
        client.onReceivedHttpError(page.webView, request("https://game.example/favicon.ico", false), response(500));
        assertTipsShown(false);
        assertEquals(PAGE, lastUrl(page));
    }

    @Test
    public void nonWebUrlWithNoAppToastsIntentError() {
        // True means the WebView does not load this scheme itself; the URL is still recorded as
        // currentUrl.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("weixin://dl/chat", true)));
        assertEquals("weixin://dl/chat", page.currentUrl);
        // No app resolves the weixin scheme, so the start fails and the toast shows.
        assertEquals(string("intent_error"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceLinksStartTheirAppsOrToast() throws Exception {
        // Neither QQ nor WeChat is registered yet, so each click toasts, two toasts in all.
        view("tv_qq").performClick();
        view("tv_wx").performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string("intent_error"), ShadowToast.getTextOfLatestToast());

        Uri chat = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + string("kefu_qq_value"));
        // A resolver for this exact chat intent lets the next QQ click start it instead of
        // toasting.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, chat), app("com.tencent.mobileqq"));
        view("tv_qq").performClick();
        assertEquals(chat, shadowOf(page).getNextStartedActivity().getData());
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.Main");
        // WeChat needs an activity with a MAIN/LAUNCHER filter before getLaunchIntentForPackage
        // returns an intent for it.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(wechat, launcher);
        view("tv_wx").performClick();
        assertEquals("com.tencent.mm", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
        // Still two, because neither successful start added a toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void rootIsPaddedByTheStatusBar() {
        // The platform's status_bar_height dimension; the root view's top padding must equal it in
        // pixels.
        int id = page.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = page.getResources().getDimensionPixelSize(id);
        assertTrue(height > 0);
        assertEquals(height, view("root").getPaddingTop());
    }

    private void assertTipsShown(boolean shown) {
        // The tips and the container always show opposite states: one is VISIBLE and the other
        // GONE.
        assertEquals(shown ? View.VISIBLE : View.GONE, view("web_err_tips").getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, view("web_container").getVisibility());
    }

    private View view(String id) {
        // View ids are looked up by name at run time.
        return page.findViewById(SdkHelper.getResourceId(page, "id", id));
    }

    private String string(String name) {
        return SdkHelper.getResourceString(page, name);
    }

    /**
     * A minimal resolve result naming a package and an activity in it, which is enough for the
     * shadow to resolve an intent.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private static WebResourceResponse response(int status) {
        // Status 500 with no headers and no body; only the code matters to the client.
        return new WebResourceResponse("text/html", "UTF-8", status, "Server Error", null, null);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A bare request whose only inputs that vary are the URL and the main-frame flag; every
        // other answer is fixed.
        return new WebResourceRequest() {
            @Override public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override public boolean isRedirect() {
                return false;
            }

            @Override public boolean hasGesture() {
                return true;
            }

            @Override public String getMethod() {
                return "GET";
            }

            @Override public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
