package com.valvobex.shellapp;

import app.onekey.LoginManager;

public class AuthCallbackImpl implements LoginManager.LoginCallback {

    private final LoginRunnable loginRunnable;

    public AuthCallbackImpl(LoginRunnable loginRunnable) {
        this.loginRunnable = loginRunnable;
    }

}
