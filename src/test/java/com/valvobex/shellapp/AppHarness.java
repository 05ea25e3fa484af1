package com.valvobex.shellapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import com.valvobex.ui.BaseWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import initserver.InitServer;

/** Starts the init server stand-in and the app as the launcher does, for the tests. */
public final class AppHarness {
    public static final String GAME_URL = "https://game.example/wz/gameIndex.html";

    /** The init server stand-in on a free port with its own config; DOMAIN points at it. */
    public static HttpServer startServer() throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("stubs/server/init.properties")) {
            config.load(in);
        }
        HttpServer server = InitServer.start(0, config);
        setMetaData("DOMAIN", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Sets (or, with null, removes) the application's meta-data value. */
    public static void setMetaData(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value == null) metaData.remove(key);
        else metaData.putString(key, value);
    }

    /** The manifest's launcher activity, set up and waited on until its init reply is handled. */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        await(() -> activity.webView != null || activity.bgLayout.getVisibility() == View.VISIBLE);
        return controller;
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static MainActivity.JsInterface bridge(MainActivity activity) {
        return (MainActivity.JsInterface) shadowOf(activity.webView).getJavascriptInterface("android");
    }

    public static String lastUrl(BaseWebActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }
}
