package com.valvobex.shellapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host: the manifest's launcher activity against the init
 * server named by DOMAIN, then prints which view shows and the URL its web view loaded.
 * Run (see README): mvn -B -ntp test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 300 && activity.webView == null && activity.bgLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("launched " + launcher.getName());
        System.out.println("showing: " + (activity.bgLayout.getVisibility() == View.VISIBLE ? "net_err_tips" : "container_main"));
        System.out.println("web view loaded: " + (activity.webView == null ? "nothing" : shadowOf(activity.webView).getLastLoadedUrl()));
    }
}
