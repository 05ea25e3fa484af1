/*
 * Writes debug and error lines to logcat under one fixed tag, putting the caller's tag before each
 * message. Nothing is logged unless the static enabled flag is set to true.
 */
package app.net;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShellLogger {
    private static DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd-", Locale.getDefault());
    public static boolean enabled = false;

    public static void debug(String tag, String message) {
        if(ShellLogger.enabled) {
            Log.d("ShellApp", tag + "==>>" + message);
        }
    }

    public static void error(String tag, String message) {
        if(ShellLogger.enabled) {
            Log.e("ShellApp", tag + "==>>" + message);
        }
    }
}
