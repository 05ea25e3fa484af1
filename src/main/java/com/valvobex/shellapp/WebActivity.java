package com.valvobex.shellapp;

import android.os.Bundle;

import com.valvobex.ui.BaseWebActivity;

import app.device.SdkHelper;

/**
 * Shows the intent's "url"; as it closes, result 1071 asks MainActivity to reload its game page.
 */
public class WebActivity extends BaseWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkHelper.getResourceId(this, "layout", "web_page"));
        initWebView(null, null, getIntent().getStringExtra("url"));
    }

    @Override
    public void finish() {
        setResult(1071);
        super.finish();
    }
}
