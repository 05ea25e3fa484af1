/*
 * Sets up the process before any activity starts. It initialises ShellUtils, turns logging on from
 * SS_DEBUG meta-data, gives each process its own WebView data directory on Android 9 and above,
 * and, on Android 10 and above, looks up the OAID when none is stored. Brands in knownBrands use
 * OaidTask on a new thread; Meizu, Nubia, Vivo, Xiaomi and Black Shark are read on the main
 * thread; any other brand gets an empty OAID saved. Last, it builds the plugin class named by
 * ADT_PLUGIN_PATH and puts it in EventReporter.eventListener.
 */
package com.valvobex.shellapp;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import app.net.ContextOaidCallback;
import app.sdk.net.DevicesIDsHelper;
import app.net.OaidTask;
import app.net.ShellLogger;
import app.net.ShellUtils;
import app.onekey.EventReporter;
import app.sdk.plugin.AdtPlugin;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShellUtils.init(this);
        Bundle metaData;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
            // After this block metaData is never null, so containsKey below needs no check.
            if (metaData == null) {
                metaData = new Bundle();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            metaData = new Bundle();
        }
        if (metaData.containsKey("SS_DEBUG")) {
            // SS_DEBUG must be a boolean in the manifest; a string value makes this cast throw
            // ClassCastException during app start.
            ShellLogger.enabled = (Boolean) metaData.get("SS_DEBUG");
        }

        //每个进程使用独立的WebView数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // setDataDirectorySuffix only works before any WebView is used in the process, which
            // is why it runs in Application.onCreate.
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }

        //预解析OAID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SharedPreferences sp = getSharedPreferences("shell_app", Context.MODE_PRIVATE);
            if (TextUtils.isEmpty(sp.getString("oaid", ""))) {
                ContextOaidCallback oaidCallback = new ContextOaidCallback(this);
                String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
                Log.d("DevicesIDsHelper", "manufacturer = " + manufacturer);
                // The manufacturer is upper-cased first, so list entries and the names below must
                // be upper case.
                if (Arrays.asList(DevicesIDsHelper.knownBrands).contains(manufacturer)) {
                    OaidTask oaidTask = new OaidTask(manufacturer, this, oaidCallback);
                    new Thread(oaidTask).start();
                } else {
                    String oaid = "";
                    if ("MEIZU".equals(manufacturer)) {
                        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                        // The Meizu provider takes the id name as a selection argument and returns
                        // the id in its value column. An empty oaid is still reported when the
                        // cursor is null or has no row.
                        Cursor cursor = getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            oaid = cursor.getString(cursor.getColumnIndex("value"));
                        }
                        if (cursor != null) cursor.close();
                        oaidCallback.onOaidResult(oaid);
                    } else if ("NUBIA".equals(manufacturer)) {
                        ContentProviderClient client = null;
                        try {
                            client = getContentResolver()
                                    .acquireContentProviderClient(Uri.parse("content://cn.nubia.identity/identity"));
                            // The Nubia provider answers getOAID with a Bundle whose code 0 means
                            // "id" holds the value. Any exception, including a null client, leaves
                            // oaid empty but still reported.
                            Bundle callMethod = client.call("getOAID", null, null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                client.close();
                            } else {
                                client.release();
                            }
                            if (callMethod.getInt("code", -1) == 0) {
                                oaid = callMethod.getString("id");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (client != null) client.release();
                        }
                        oaidCallback.onOaidResult(oaid);
                    } else if ("VIVO".equals(manufacturer)) {
                        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        // On a new cursor moveToNext goes to the first row, just as moveToFirst
                        // does in the Meizu branch.
                        if (cursor != null && cursor.moveToNext()) {
                            oaid = cursor.getString(cursor.getColumnIndex("value"));
                        }
                        if (cursor != null) cursor.close();
                        oaidCallback.onOaidResult(oaid);
                    } else if ("XIAOMI".equals(manufacturer) || "BLACKSHARK".equals(manufacturer)) {
                        try {
                            // Reads the id by reflection from a system class. Any failure,
                            // including the class being absent, leaves oaid empty and it is still
                            // reported.
                            Class<?> idProvider = Class.forName("com.android.id.impl.IdProviderImpl");
                            Object idProviderImpl = idProvider.newInstance();
                            Method getOAID = idProvider.getMethod("getOAID", Context.class);
                            oaid = (String) getOAID.invoke(idProviderImpl, this);
                        } catch (Exception e) {
                        }
                        oaidCallback.onOaidResult(oaid);
                    } else {
                        // Other brands skip the callback and save an empty value directly.
                        oaid = "";
                        ShellUtils.savePref(this, "oaid", oaid);
                    }
                }
            }
        }

        //加载ADT插件
        String pluginPath = ShellUtils.getMetaData(this, "ADT_PLUGIN_PATH");
        Object pluginInstance = null;
        if (TextUtils.isEmpty(pluginPath)) {
            ShellLogger.debug(ShellUtils.TAG, "Do not config adt plugin!!!");
        } else {
            try {
                Class<?> pluginClass = Class.forName(pluginPath);
                ShellLogger.debug(ShellUtils.TAG, "Is supported adt plugin class path: " + pluginPath);
                // The class needs an accessible no-argument constructor. Any lookup or
                // construction error is printed and leaves the instance null.
                pluginInstance = pluginClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cast throws ClassCastException if the class is not an AdtPlugin. A null instance
        // stays null, and MainActivity checks for null before each plugin call.
        EventReporter.eventListener = (AdtPlugin) pluginInstance;
    }

}
