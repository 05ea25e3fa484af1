/*
 * Probes whether two optional helper classes can be created and called, maps a resource type and
 * name to an id in the app's own package, and records when an activity page resumes. The probes
 * report false instead of throwing when those classes cannot be loaded or used. Resource lookups
 * are static and stateless, while page timing writes into the shared resumeTimes store keyed by
 * activity class name.
 */
package app.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.oaid.OADIDSDKHelper25$1;
import com.kwai.monitor.oaid.OADIDSDKHelper29$1;

import tracking.core.GameDurationStore;
import tracking.core.Logger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SdkHelper {
    public static boolean oaid25Ok;
    public static boolean oaid29Ok;
    public static boolean logEnabled = false;
    public static boolean debugEnabled = false;

    /**
     * Returns true only if constructing OADIDSDKHelper25$1 and calling OnSupport(false, null)
     * completes; any Throwable, including a linkage error when the class is absent at runtime, is
     * logged and turned into false.
     */
    public static boolean isOaid25Supported() {
        try {
            new OADIDSDKHelper25$1().OnSupport(false, null);
            return true;
        } catch (Throwable th) {
            Log.d("KS_LOG", "[OADIDSDKHelper25]:oaid sdk not find " + th.getMessage());
            return false;
        }
    }

    /**
     * Same probe as isOaid25Supported, but for OADIDSDKHelper29$1 and calling onSupport(null).
     */
    public static boolean isOaid29Supported() {
        try {
            new OADIDSDKHelper29$1().onSupport(null);
            return true;
        } catch (Throwable th) {
            Log.d("KS_LOG", "[OADIDSDKHelper29]:oaid sdk not find " + th.getMessage());
            return false;
        }
    }

    /**
     * Resolves name within the context's package for the given type. An unrecognized type leaves
     * the id at 0, and getIdentifier itself returns 0 when no such resource exists, so callers
     * must treat 0 as not found.
     */
    public static int getResourceId(Context context, String type, String name) {
        int identifier;
        if ("layout".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        } else {
            identifier = 0;
        }
        if ("drawable".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // A drawable that is not found falls back to a mipmap of the same name, so a name that
            // exists only under mipmap still yields that mipmap id.
            if (identifier <= 0) {
                identifier = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            }
        }
        if ("anim".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "anim", context.getPackageName());
        }
        if ("id".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "id", context.getPackageName());
        }
        if ("style".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "style", context.getPackageName());
        }
        if ("attr".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        }
        if ("styleable".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "styleable", context.getPackageName());
        }
        if ("string".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
        if ("color".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "color", context.getPackageName());
        }
        if ("dimen".equals(type)) {
            identifier = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        }
        if ("raw".equals(type)) {
            return context.getResources().getIdentifier(name, "raw", context.getPackageName());
        }
        return identifier;
    }

    /**
     * When the name does not resolve, the id is 0 and getString throws the platform's
     * resource-not-found exception.
     */
    public static String getResourceString(Context context, String name) {
        return context.getString(getResourceId(context, "string", name));
    }

    public static void recordPageStart(Activity activity) {
        if (activity == null) {
            Logger.log("GameDurationHelper", "activity is null");
            return;
        }
        String name = activity.getClass().getName();
        if (TextUtils.isEmpty(name)) {
            Logger.log("GameDurationHelper", "pageName is empty:" + name);
            return;
        }
        // Stores the current wall-clock time in milliseconds under the activity's fully qualified
        // class name.
        GameDurationStore.resumeTimes.put(name, System.currentTimeMillis());
    }
}
