/*
 * Drives the one-key phone login from the page's bridge call through the SDK auth page to the
 * JavaScript callback, and covers its failure and timeout paths. Each test runs on a freshly
 * launched MainActivity from LaunchedApp. Idling the main looper runs posted work, and idleFor
 * advances its clock so timers fire without real waiting. Resource ids and strings are looked up
 * by name through SdkHelper.
 */
package com.valvobex.shellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.device.SdkHelper;
import app.dialog.LoadingDialog;
import app.net.ShellUtils;
import app.onekey.LoginManager;
import app.onekey.LoginTimeoutTimer;
import app.onekey.TokenResultHandler;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    @Rule
    public final LaunchedApp app = new LaunchedApp();
    private MainActivity activity;

    @Before
    public void launched() {
        // LoginManager's fields are static, so a dialog left by an earlier test would otherwise
        // leak into this one.
        LoginManager.loadingDialog = null;
        activity = app.controller.get();
    }

    @Test
    public void authPageButtonHandsTheTokenToThePage() {
        Dialog page = openAuthPage();
        // The loading dialog has been created, but it is hidden once the auth page shows.
        assertFalse(LoginManager.loadingDialog.isShowing());
        RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) page.findViewById(id("container_icon")).getLayoutParams();
        // 145 dp converted to pixels with rounding: at density 1.5 that is (int)(217.5 + 0.5) =
        // 218 px.
        assertEquals((int) (145 * activity.getResources().getDisplayMetrics().density + 0.5f), icon.topMargin);

        // The button is found by position: two levels above the icon container is the page
        // content, whose second child must be the button, so a layout change there breaks this
        // index.
        ViewGroup content = (ViewGroup) page.findViewById(id("container_icon")).getParent().getParent();
        Button login = (Button) content.getChildAt(1);
        assertEquals(string("one_key_btn_txt"), login.getText().toString());
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The argument must be 36 characters of hex digits and hyphens, the length of a UUID
        // string.
        assertTrue(AppHarness.lastUrl(activity).matches("javascript:oneKeyCallBack\\('[0-9a-f-]{36}'\\)"));
        assertFalse(page.isShowing());

        // Seven seconds later there is still no toast, so a successful login must leave no pending
        // timeout behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void otherLoginClosesTheAuthPage() {
        Dialog page = openAuthPage();
        page.findViewById(id("tv_other_login")).performClick();
        assertFalse(page.isShowing());
    }

    @Test
    public void withoutAKeyTheLoginIsNotConfigured() {
        // An empty key sends loginByOneKey down the not-configured branch, which toasts instead of
        // opening the page.
        ShellUtils.savePref(activity, "aliPhoneAuthKey", "");
        AppHarness.bridge(activity).loginByOneKey();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("key_not_configured"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresToastTheSdkMessageOrTimeoutButNotACancel() {
        // The handler is built directly over the same callback chain, and authHelper is set so a
        // failure has a helper to act on.
        TokenResultHandler handler = new TokenResultHandler(activity, new AuthCallbackImpl(new LoginRunnable(AppHarness.bridge(activity))));
        LoginManager.authHelper = PhoneNumberAuthHelper.getInstance(activity, handler);
        // Code 600011 with a message toasts that message verbatim. With an empty message it falls
        // back to the http_time_out string.
        handler.onTokenFailed("{\"code\":\"600011\",\"msg\":\"no network\"}");
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
        handler.onTokenFailed("{\"code\":\"600011\",\"msg\":\"\"}");
        assertEquals(string("http_time_out"), ShadowToast.getTextOfLatestToast());
        // Without the reset, the latest toast would still be the timeout above, and the cancel
        // check would fail.
        ShadowToast.reset();
        // Code 700000 is treated as a cancel and shows no toast.
        handler.onTokenFailed("{\"code\":\"700000\",\"msg\":\"cancelled\"}");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void timerExpiryDismissesTheLoadingAndToastsTimeout() {
        LoginManager.loadingDialog = new LoadingDialog(activity);
        LoginManager.loadingDialog.show();
        // 6000 ms in total with 1000 ms ticks; idling six seconds reaches the finish, which must
        // hide the loading dialog and toast the timeout.
        LoginManager.timer = new LoginTimeoutTimer(6000, 1000, activity).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(LoginManager.loadingDialog.isShowing());
        assertEquals(string("http_time_out"), ShadowToast.getTextOfLatestToast());
    }

    private Dialog openAuthPage() {
        AppHarness.bridge(activity).loginByOneKey();
        shadowOf(Looper.getMainLooper()).idle();
        // The auth page is taken to be the most recent dialog, so nothing may show another dialog
        // after it.
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        return page;
    }

    private int id(String name) {
        return SdkHelper.getResourceId(activity, "id", name);
    }

    private String string(String name) {
        return SdkHelper.getResourceString(activity, name);
    }
}
