package com.valvobex.shellapp;

import app.onekey.LoginManager;

public class AuthCallbackImpl implements LoginManager.LoginCallback {

    public final LoginRunnable this$2;

    public AuthCallbackImpl(LoginRunnable loginRunnable) {
        this.this$2 = loginRunnable;
    }

}
