/*
 * The activity WeChat opens with its reply. onCreate hands the intent to the shared API, which
 * calls back onReq or onResp. onResp turns a successful SendAuth reply into its code and anything
 * else into "", broadcasts that locally and closes.
 */
package com.valvobex.wz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.net.ShellLogger;
import app.onekey.LoginManager;

/**
 * WeChat's answer to the login request: the SendAuth code, or "" when refused or failed, goes to
 * MainActivity as the local broadcast "com.valvobex.wz.wechat.code".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the API was never set up, or the intent isn't one it handles, no callback will
        // come, so the activity closes at once instead of lingering.
        if (LoginManager.wxApi == null || !LoginManager.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that come from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        ShellLogger.debug(TAG, "onResp errCode: " + resp.errCode);
        String code = "";
        // Both checks matter: a cancelled or denied login has a non-zero errCode, and other
        // response types have no code field.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            code = ((SendAuth.Resp) resp).code;
        }
        // The broadcast goes through the application context, so it is still sent while this
        // activity is finishing.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.valvobex.wz.wechat.code").putExtra("code", code));
        finish();
    }
}
