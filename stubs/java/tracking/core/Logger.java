package tracking.core;

import android.content.Context;
import android.util.Log;

import device.oaid.OaidListener;

/**
 * Stand-in for the tracking SDK's logger and OAID holder. No device-id SDK is here, so the OAID
 * stays unknown.
 */
public class Logger {
    public static String logTag = "Tracker";
    public static boolean debugEnabled;
    public static boolean traceEnabled;
    public static OaidListener oaidListener;
    public static String oaid;

    public static void init(Context context) {
        debug(logTag, "init " + context.getPackageName());
    }

    public static void notifyOaidListener() {
        debug(logTag, "oaid " + oaid);
    }

    public static void requestOaid(Context context) {
        debug(logTag, "requestOaid: no device-id SDK");
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
