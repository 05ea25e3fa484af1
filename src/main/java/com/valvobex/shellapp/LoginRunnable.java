/*
 * Starts one-key phone login when the page asks for it; MainActivity posts it to the UI thread. It
 * reads the phone auth key that requestInit saved from the init response. When the key is empty,
 * it shows a "not configured" toast and stops. Otherwise it builds the phone number auth helper
 * with a TokenResultHandler, which wraps a callback pointing back to this runnable, sets the key,
 * and starts the environment check.
 */
package com.valvobex.shellapp;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ShellUtils;
import app.onekey.LoginManager;
import app.onekey.TokenResultHandler;
import app.device.SdkHelper;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public class LoginRunnable implements Runnable {

    public final MainActivity.JsInterface jsInterface;

    public LoginRunnable(MainActivity.JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        Activity activity = jsInterface.activity;
        // The key is saved with optString, so it is empty until an init response carrying
        // aliPhoneAuthKey has been received.
        String phoneAuthKey = ShellUtils.getPref(activity, "aliPhoneAuthKey", "");
        if (TextUtils.isEmpty(phoneAuthKey)) {
            ShellUtils.showToast(activity, SdkHelper.getResourceString(activity,"key_not_configured"), false, true);
        } else {
            // LoginManager.authHelper is static, so each login attempt replaces the helper left by
            // an earlier one.
            LoginManager.authHelper = PhoneNumberAuthHelper.getInstance(activity,
                    new TokenResultHandler(activity, new AuthCallbackImpl(this)));
            LoginManager.authHelper.setAuthSDKInfo(phoneAuthKey);
            LoginManager.authHelper.checkEnvAvailable(2);
        }
    }

}
