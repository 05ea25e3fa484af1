package com.valvobex.shellapp;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;

/** The init server stand-in and the app launched against it for each test; the server stops after. */
public final class LaunchedApp extends ExternalResource {
    public HttpServer server;
    public ActivityController<MainActivity> controller;

    @Override
    protected void before() throws Throwable {
        server = AppHarness.startServer();
        controller = AppHarness.launch();
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}
