/*
 * Handles results from the phone-number auth helper in two stages, always on the UI thread. A
 * success with code 600024 shows the loading dialog, starts a 6-second timeout, configures the
 * custom view and the auth page shaped as a dialog, and requests a login token. A success with
 * 600000 carries the token, which is passed to the web page's oneKeyCallBack function. Other
 * success codes and every failure stop the loading dialog and timer. Failures also show a toast
 * unless their code is 700000.
 */
package app.onekey;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.valvobex.shellapp.MainActivity;
import com.valvobex.shellapp.AuthCallbackImpl;

import app.device.SdkHelper;
import app.dialog.LoadingDialog;
import app.net.ShellLogger;
import app.net.ShellUtils;
import app.onekey.LoginManager.LoginCallback;

import java.util.Objects;

public final class TokenResultHandler implements TokenResultListener {
    public final Activity activity;
    public final LoginCallback callback;

    public TokenResultHandler(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onTokenSuccess(final String response) {
        // The work is posted to the UI thread because it shows dialogs and touches views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShellLogger.debug(LoginManager.TAG, "onTokenSuccess:" + response);
                TokenRet tokenRet = TokenRet.fromJson(response);
                // Putting the literal first means a null code falls through to the last branch
                // instead of throwing.
                if ("600024".equals(tokenRet.getCode())) {
                    onRequestSuccess(activity);
                } else if ("600000".equals(tokenRet.getCode())) {
                    onLoginSuccess(tokenRet.getToken());
                } else {
                    // Any other success code ends the wait without showing the user anything.
                    LoginManager.dismissLoadingAndTimer();
                }
            }
        });
    }

    @Override
    public void onTokenFailed(final String response) {
        ShellLogger.debug(LoginManager.TAG, "onTokenFailed:" + response);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.dismissLoadingAndTimer();
                // Both this app's loading dialog and timer and the helper's own loading indicator
                // are hidden before any toast appears.
                LoginManager.authHelper.hideLoginLoading();
                TokenRet tokenRet = TokenRet.fromJson(response);

                if ("600013".equals(tokenRet.getCode()) || "600008".equals(tokenRet.getCode())) {
                }

                // Code 700000 returns at once with no toast. Otherwise the helper's message is
                // shown if present, else the localized time-out text.
                if ("700000".equals(tokenRet.getCode())) {
                    return;
                } else if (!TextUtils.isEmpty(tokenRet.getMsg())) {
                    ShellUtils.showToast(activity, tokenRet.getMsg(), false, true);
                } else {
                    ShellUtils.showToast(activity, SdkHelper.getResourceString(activity, "http_time_out"), true, true);
                }

                tokenRet.getMsg();
                Objects.requireNonNull((AuthCallbackImpl) callback);
            }
        });
    }

    /**
     * The shared loading dialog is created on the first call and reused afterwards.
     */
    private void onRequestSuccess(final Activity context) {
        if (LoginManager.loadingDialog == null) {
            LoginManager.loadingDialog = new LoadingDialog(context);
        }
        LoginManager.loadingDialog.show();

        // 设置超时时间
        LoginManager.timer = new LoginTimeoutTimer(6000, 1000, context);
        LoginManager.timer.start();

        LoginManager.authHelper.removeAuthRegisterXmlConfig();
        // Registers the widget_other_login layout with an OtherLoginViewDelegate, which gets this
        // handler's activity and callback.
        LoginManager.authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(SdkHelper.getResourceId(context, "layout", "widget_other_login"), new OtherLoginViewDelegate(context, callback))
                .build());

        // The login button text and the privacy title and URL come from string resources looked up
        // by name. The other settings are fixed values.
        LoginManager.authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPageBackgroundPath("bg_dialog")
                .setDialogWidth(310)
                .setDialogHeight(250)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setNavHidden(true)
                .setCheckboxHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(true)
                .setNumberLayoutGravity(Gravity.CENTER_VERTICAL)
                .setNumFieldOffsetY(0)
                .setNumberSize(20)
                .setLogBtnBackgroundPath("sel_btn")
                .setLogBtnLayoutGravity(Gravity.CENTER_VERTICAL)
                .setLogBtnOffsetY(60)
                .setLogBtnWidth(200)
                .setLogBtnHeight(36)
                .setLogBtnText(SdkHelper.getResourceString(context, "one_key_btn_txt"))
                .setLogBtnTextColor(Color.WHITE)
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setPrivacyOffsetY_B(20)
                .setAppPrivacyOne(SdkHelper.getResourceString(context, "privacy_title"), SdkHelper.getResourceString(context, "privacy_url"))
                .setAppPrivacyColor(0xFF888888, Color.parseColor("#282828"))
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .create());

        // Requests the token with a 6000 ms timeout, the same span as the loading timer started
        // above.
        LoginManager.authHelper.getLoginToken(this.activity, 6000);
    }

    /**
     * 获取token成功准备登录
     */
    private void onLoginSuccess(final String token) {
        // The helper's loading indicator and login page are closed before the token is handed on.
        LoginManager.authHelper.hideLoginLoading();
        LoginManager.authHelper.quitLoginPage();
        // The callback must be an AuthCallbackImpl, because the token is delivered through the web
        // view reached from it; any other LoginCallback throws ClassCastException here.
        AuthCallbackImpl callbackImpl = (AuthCallbackImpl) callback;
        Objects.requireNonNull(callbackImpl);
        // For token abc, the web view loads javascript:oneKeyCallBack('abc'), which calls the
        // page's function with the token as a string.
        ShellLogger.debug(MainActivity.TAG, "call js \"oneKeyCallBack\" method");
        // 把 token 交给网页
        callbackImpl.loginRunnable.jsInterface.mainActivity.webView.loadUrl("javascript:oneKeyCallBack('" + token + "')");
    }
}
