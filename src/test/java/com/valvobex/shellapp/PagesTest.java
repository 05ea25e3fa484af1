/*
 * Covers MainActivity's page handling: secondary web pages opened for a result, URLs handed to a
 * browser, the JavaScript bridge kept to the game origin, the device-id fallback, and back
 * navigation with its exit dialog. Each test starts from a freshly launched activity. The test
 * reads the last loaded URL and the bridge the page sees through AppHarness.
 */
package com.valvobex.shellapp;

import static com.valvobex.shellapp.AppHarness.GAME_URL;
import static com.valvobex.shellapp.AppHarness.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.MessageDialog;
import app.net.ShellUtils;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static final String PAGE = "https://game.example/wz/news.html";
    @Rule
    public final LaunchedApp app = new LaunchedApp();
    private MainActivity activity;

    @Before
    public void launched() {
        activity = app.controller.get();
        // The launch may itself record started activities, so they are cleared to leave only what
        // the test triggers.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void toWebActOpensThePageAndClosingItReloadsTheGame() {
        // land 0 must start WebActivity and land 1 WebActivity2, both with request code 107.
        for (int land = 0; land <= 1; land++) {
            AppHarness.bridge(activity).toWebAct(PAGE, land);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(107, started.requestCode);
            Class<? extends WebActivity> type = land == 1 ? WebActivity2.class : WebActivity.class;
            assertEquals(type.getName(), started.intent.getComponent().getClassName());
            // Replaying the started intent into a real page activity checks that the URL travels
            // in the intent.
            WebActivity page = Robolectric.buildActivity(type, started.intent).setup().get();
            assertEquals(PAGE, lastUrl(page));

            // Loading another URL first makes the reload visible: after the result arrives, the
            // last URL must be GAME_URL again rather than PAGE.
            activity.webView.loadUrl(PAGE);
            page.finish();
            // Delivers the page's own result code against the original intent, so onActivityResult
            // runs as if the page had closed.
            shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
            assertEquals(GAME_URL, lastUrl(activity));
        }
    }

    @Test
    public void openBrowserOffersAChooserOnlyWhenABrowserIsInstalled() {
        AppHarness.bridge(activity).openBrowser(PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity resolving a view of this URL, nothing is started, not even a chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // The resolver is registered for exactly this view intent. The app must then start a
        // chooser that wraps the view intent, not the browser itself.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), browser);
        AppHarness.bridge(activity).openBrowser(PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(PAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void onlyPagesOfTheGameOriginGetTheBridge() {
        String other = "http://other.example/";
        // The history makes the other origin current. Returning false lets the WebView load it,
        // after which the page has no bridge. Going back to the game origin brings the bridge
        // back.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        shadowOf(activity.webView).pushEntryToHistory(GAME_URL);
        shadowOf(activity.webView).pushEntryToHistory(other);
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, other));
        assertNull(AppHarness.bridge(activity));
        activity.onBackPressed();
        assertNotNull(AppHarness.bridge(activity));
    }

    @Test
    public void deviceIdFallsBackToTheSavedOaid() {
        ShellUtils.savePref(activity, "oaid", "saved-oaid");
        // The test seeds only the saved OAID, and getAndroidDeviceId must return it.
        assertEquals("saved-oaid", AppHarness.bridge(activity).getAndroidDeviceId());
    }

    @Test
    public void backGoesBackExceptOnATabPageWhereYesExits() {
        // With two entries, back from the news page calls goBack once.
        shadowOf(activity.webView).pushEntryToHistory(GAME_URL);
        shadowOf(activity.webView).pushEntryToHistory(PAGE);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        // The invocation count is cumulative, so if it stays at 1 after the next back press, a
        // game page did not go back and the exit dialog showed instead.
        shadowOf(activity.webView).pushEntryToHistory(GAME_URL);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        MessageDialog exit = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // On the exit dialog the left button confirms, and it must finish the activity.
        exit.leftButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogRightButtonCallsItsListener() {
        boolean[] clicked = new boolean[1];
        // The left listener is null and the right one sets the flag. A right click must run its
        // listener and also dismiss the dialog.
        MessageDialog dialog = new MessageDialog(activity, "?", "yes", null, "no", v -> clicked[0] = true);
        dialog.show();
        dialog.rightButton.performClick();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
