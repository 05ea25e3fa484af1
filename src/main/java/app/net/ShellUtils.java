/*
 * Static helpers shared across the shell. init must run with the application before getApplication
 * or currentActivity return anything but null; its lifecycle callback keeps the resumed activity
 * in a static field. The other helpers keep no state of their own: string preferences in the
 * private "shell_app" file, meta-data read as text, the IMEI with an Android id fallback, a
 * blocking HTTP call that returns the body or null, toasts, and two app launchers that toast
 * "intent_error" when no app takes the intent.
 */
package app.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.device.SdkHelper;

/**
 * Shared helpers of the shell: the "shell_app" preferences, meta-data, device ids, HTTP, toasts and
 * the running application and activity.
 */
public class ShellUtils {
    public static final String TAG = "ShellUtils";

    /* Cached for the process once created or read */
    public static String pseudoId;
    /**
     * Both are shared by the whole process and start null.
     */
    public static String session;

    /**
     * Set by init; null until init runs.
     */
    private static Application application;
    /**
     * Holds an activity between its onResume and its onPause; null while none is resumed.
     */
    private static Activity resumedActivity;

    /**
     * Keeps the application and follows which activity is resumed.
     */
    public static void init(Application app) {
        // Stored before the callbacks are registered, so getApplication already works when any
        // later lifecycle event fires.
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityStarted(Activity activity) {
            }

            @Override public void onActivityResumed(Activity activity) {
                // The most recently resumed activity replaces any earlier one.
                resumedActivity = activity;
            }

            @Override public void onActivityPaused(Activity activity) {
                // Cleared only when the pausing activity is still the current one, so an activity
                // that pauses after another has resumed does not clear the newer one.
                if (resumedActivity == activity) resumedActivity = null;
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity currentActivity() {
        return resumedActivity;
    }

    public static void savePref(Context context, String key, String value) {
        // apply writes to disk in the background; a read that follows in the same process already
        // sees the new value in memory.
        context.getSharedPreferences("shell_app", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPref(Context context, String key, String defValue) {
        return context.getSharedPreferences("shell_app", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * The application's meta-data value as text (numbers and booleans too); empty when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // get covers any stored type, so an integer 1001 comes back as "1001" and true as
            // "true"; a missing bundle or key falls through to "".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            ShellLogger.error(TAG, "getMetaData exception: " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * The IMEI when it can be read, else "". With orAndroidId the Android id stands in for an
     * IMEI that can't be read.
     */
    public static String getImei(Context context, boolean orAndroidId) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A throw here, such as a SecurityException when phone-state access is not granted,
            // leaves imei as ""; a null return also falls through to the check below.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            ShellLogger.error(TAG, "getImei exception: " + e.getLocalizedMessage());
        }
        // isEmpty treats null and "" alike, so either one triggers the Android id lookup when
        // orAndroidId is set.
        if (TextUtils.isEmpty(imei) && orAndroidId) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // A null from either lookup becomes "", so callers never receive null.
        return imei == null ? "" : imei;
    }

    /**
     * The reply body on HTTP 200, null on any other code or a connection error.
     */
    public static String httpRequest(String url, String method, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Both connecting and reading are limited to 10 seconds; a timeout throws and is
            // caught as a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", contentType);
            // Output is turned on only for a non-null body; with a null body the request goes out
            // with no payload.
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request. Any code other than 200, even 201 or 204, yields
            // null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
            }
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads decodes intact.
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            ShellLogger.error(TAG, "httpRequest exception: " + e.getLocalizedMessage());
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 code.
            if (conn != null) conn.disconnect();
        }
    }

    public static void showToast(Context context, String text, boolean longDuration, boolean centered) {
        Toast toast = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void openQqChat(Context context, String qq) {
        // The given number is placed as the uin of a chat link, handled by whatever app claims the
        // mqqwpa scheme.
        startOrToast(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
    }

    public static void launchWeChat(Context context) {
        // getLaunchIntentForPackage returns null when no launchable WeChat activity is installed,
        // and startOrToast turns that into the toast.
        startOrToast(context, context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
    }

    /**
     * Starts the intent, or toasts "intent_error" when there is none or no app takes it.
     */
    private static void startOrToast(Context context, Intent intent) {
        try {
            // A null intent skips straight to the toast. A start that throws, such as
            // ActivityNotFoundException when nothing handles the link, is logged and also ends in
            // the toast.
            if (intent != null) {
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            ShellLogger.error(TAG, "startActivity exception: " + e.getLocalizedMessage());
        }
        // A short, centred toast whose text comes from the string resource named intent_error.
        showToast(context, SdkHelper.getResourceString(context, "intent_error"), false, true);
    }
}
