/*
 * Login callback that only keeps the LoginRunnable passed to it and declares no methods.
 */
package com.valvobex.shellapp;

import app.onekey.LoginManager;

public class AuthCallbackImpl implements LoginManager.LoginCallback {

    public final LoginRunnable loginRunnable;

    public AuthCallbackImpl(LoginRunnable loginRunnable) {
        this.loginRunnable = loginRunnable;
    }

}
