/*
 * Callback contract for an ad-tracking plugin. The host passes account and purchase events as JSON
 * parameters and forwards activity pause, resume and permission results to it. onCustomEvent and
 * onPurchase may throw JSONException, so their callers must handle it.
 */
package app.sdk.plugin;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad-platform tracking plugin, loaded by MyApplication from meta-data ADT_PLUGIN_PATH.
 */
public interface AdtPlugin {
    void onActive(JSONObject params);

    void onRegister(JSONObject params);

    void onLogin(JSONObject params);

    void onCustomEvent(JSONObject params) throws JSONException;

    void onPurchase(JSONObject params) throws JSONException;

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
