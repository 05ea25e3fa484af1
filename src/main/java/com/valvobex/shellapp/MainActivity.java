/*
 * Hosts the app's web content. On creation it resolves the game id and the sub-channel id, posts
 * device and session details to the init endpoint, and loads the returned URL into the WebView
 * with a JavaScript bridge. The bridge lets the page start WeChat or one-key login, open a browser
 * or a second web activity, read a device id and forward tracking events. WeChat auth codes come
 * back as a local broadcast, and the receiver turns each one into a callBack() call in the page.
 * Lifecycle and permission events go to the WebView and to the optional plugin held in
 * EventReporter.
 */
package com.valvobex.shellapp;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.hume.readapk.HumeSDK;
import com.valvobex.ui.BaseWebActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.dialog.MessageDialog;
import app.net.HttpTask;
import app.net.ResponseCallback;
import app.net.ShellLogger;
import app.net.ShellUtils;
import app.net.SignatureUtils;
import app.onekey.EventReporter;
import app.onekey.LoginManager;
import app.sdk.plugin.AdtPlugin;
import app.device.SdkHelper;

import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseWebActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Path fragments that mark a top-level tab page. When the current URL contains any of them,
     * onBackPressed offers to exit instead of going back.
     */
    public static final String[] TAB_PATHS = {"gameIndex", "myIndex", "activityIndex"};

    public Button requestButton;
    public LinearLayout bgLayout;
    public RelativeLayout containerLayout;

    public String gameId;
    public String subChannelId;
    /**
     * URL from the init response, loaded first by initWebView and loaded again when a web activity
     * returns result 1071.
     */
    public String pendingUrl = "";

    /**
     * Created and registered at the end of onCreate, then unregistered in onDestroy.
     */
    public WxCodeReceiver receiver;

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.') {
                builder.append(c);
            } else {
                builder.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    /**
     * Switches to the content layout and sends the init request on a pool thread. On success, it
     * loads the returned URL with a new bridge, saves the phone auth key and registers WeChat if
     * an app id came back. On failure, the error layout comes back and the button runs this method
     * again.
     */
    public final void requestInit() {
        bgLayout.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);

        // Clearing the listener first means a tap cannot start a second request while this one is
        // in flight.
        requestButton.setOnClickListener(null);

        Map<String, Object> params = new ArrayMap<>();
        // parseInt throws NumberFormatException if either id is not a decimal int; onCreate only
        // checks that they are non-empty.
        params.put("gameId", Integer.parseInt(gameId));
        params.put("subChannelId", Integer.parseInt(subChannelId));


        HttpTask task = new HttpTask(this);
        task.loadingDialog = null;
        task.params = params;

        task.callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                // getString throws JSONException when url is missing, while the fields read below
                // use optString and fall back to an empty string.
                pendingUrl = result.getString("url");
                initWebView(new JsInterface(MainActivity.this), null, pendingUrl);
                // LoginRunnable reads this key later and shows a toast when it is empty.
                ShellUtils.savePref(MainActivity.this, "aliPhoneAuthKey", result.optString("aliPhoneAuthKey"));

                //微信初始化
                String wxAppId = result.optString("wxAppId");
                // With no app id, LoginManager.wxApi keeps whatever value it had, and wxLogin
                // answers callBack('') while it is null.
                if (!TextUtils.isEmpty(wxAppId)) {
                    LoginManager.wxApi = WXAPIFactory.createWXAPI(MainActivity.this, wxAppId, true);
                    LoginManager.wxApi.registerApp(wxAppId);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                containerLayout.setVisibility(View.GONE);
                bgLayout.setVisibility(View.VISIBLE);

                // Retrying after failure is left to the user: this listener reruns requestInit,
                // which clears the listener again before sending.
                requestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestInit();
                    }
                });
            }
        };

        task.retryDelay = 0;
        task.retryCount = 3;

        // Device and session parameters sent with the init request
        String pseudoId;
        // The pseudo id is looked up in order: the static in ShellUtils, then the saved pref, then
        // a new lowercase random UUID. A new UUID is saved, so the same id is sent after a
        // restart.
        if (!TextUtils.isEmpty(ShellUtils.pseudoId)) {
            pseudoId = ShellUtils.pseudoId;
        } else {
            ShellUtils.pseudoId = ShellUtils.getPref(task.context, "ssp_psuedo_Id", "");
            if (TextUtils.isEmpty(ShellUtils.pseudoId)) {
                ShellUtils.pseudoId = UUID.randomUUID().toString().toLowerCase();
                ShellUtils.savePref(task.context, "ssp_psuedo_Id", ShellUtils.pseudoId);
            }
            pseudoId = ShellUtils.pseudoId;
        }
        params.put("idfa", pseudoId);
        params.put("imei", ShellUtils.getImei(task.context, true));

        String androidId;
        try {
            // Any exception while reading the Android id sends an empty value instead of stopping
            // the request.
            androidId = Settings.System.getString(task.context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            ShellLogger.error(ShellUtils.TAG, "getAndroidID exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            androidId = "";
        }
        params.put("androidId", androidId);

        String imei = ShellUtils.getImei(task.context, false);
        // Uses the OAID that MyApplication stores when there is no IMEI, and an empty string when
        // neither exists.
        String deviceId = TextUtils.isEmpty(imei) ? ShellUtils.getPref(task.context, "oaid", "") : imei;
        params.put("deviceId", deviceId);

        String macAddress = "";
        // Before API 23 the MAC comes from WifiManager and is upper-cased. From API 23 on it is
        // built from the wlan0 interface's hardware address.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) task.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            try {
                info = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info != null) {
                macAddress = info.getMacAddress();
                if (!TextUtils.isEmpty(macAddress)) {
                    macAddress = macAddress.toUpperCase(Locale.ENGLISH);
                }
            }
        } else {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    // Only wlan0 is read. If it has no hardware address, the loop stops and the
                    // MAC stays empty.
                    if (!ni.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] hardwareAddress = ni.getHardwareAddress();
                    if (hardwareAddress == null) {
                        break;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte value : hardwareAddress) {
                        // %02X prints a negative byte as its unsigned value, so every byte gives
                        // two uppercase hex digits plus ':'. After the last ':' is removed, six
                        // bytes give 17 characters such as 0A:1B:2C:3D:4E:5F.
                        builder.append(String.format("%02X:", value));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    macAddress = builder.toString();
                    break;
                }
            } catch (Exception e) {
                ShellLogger.error(ShellUtils.TAG, "getMacFromHardware exception: " + e.getLocalizedMessage());
                e.printStackTrace();
                macAddress = "";
            }
        }
        params.put("macAddress", macAddress);

        String model = Build.MODEL;
        params.put("model", model == null ? "" : model);
        String release = Build.VERSION.RELEASE;
        // The prefix makes release 9 go out as "AND9", and a null release as just "AND".
        params.put("release", "AND" + (release == null ? "" : release));

        String versionName;
        try {
            versionName = task.context.getPackageManager().getPackageInfo(task.context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        params.put("version", versionName);

        String session;
        if (!TextUtils.isEmpty(ShellUtils.session)) {
            session = ShellUtils.session;
        } else {
            // A new session is one leading digit followed by the absolute UUID hash padded to 16
            // digits, then kept in ShellUtils.session for the rest of the process. nextInt(9)
            // gives 0-8 and 0 is turned into 1, so the first digit is 1-8. Prefix 3 with hash
            // 12345 gives 30000000000012345.
            int prefix = new Random().nextInt(9);
            int hashCode = UUID.randomUUID().toString().hashCode();
            session = (prefix == 0 ? prefix + 1 : prefix)
                    + String.format("%016d", hashCode < 0 ? -hashCode : hashCode);
            ShellUtils.session = session;
        }
        params.put("session", session);
        // params is new in this call and no earlier step adds "extra", so it goes out as an empty
        // string.
        params.put("extra", params.containsKey("extra") ? params.get("extra") : "");

        // THREAD_POOL_EXECUTOR lets the request run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/user/wz/init");
    }

    /**
     * Finds the views by resource name, asks for READ_PHONE_STATE on API 23 and above, resolves
     * gameId and subChannelId, then sends the init request and registers the WeChat code receiver.
     * A missing SS_GAME_ID, or no channel from any source, throws IllegalArgumentException and
     * stops the activity from starting.
     */
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(SdkHelper.getResourceId(this, "layout", "activity_main"));

        containerLayout = findViewById(SdkHelper.getResourceId(this, "id", "container_main"));
        bgLayout = findViewById(SdkHelper.getResourceId(this, "id", "net_err_tips"));
        requestButton = findViewById(SdkHelper.getResourceId(this, "id", "bt_request"));

        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The init request below does not wait for this answer; request code 108 only comes
            // back through onRequestPermissionsResult to the plugin.
            requestPermissions(permissions, 108);
        }

        gameId = ShellUtils.getMetaData(this, "SS_GAME_ID");
        if (TextUtils.isEmpty(gameId)) {
            throw new IllegalArgumentException("meta-data \"SS_GAME_ID\" not configure");
        }
        // Channel sources in order are the signature channel, then a non-empty HumeSDK channel,
        // then SS_CHANNEL_ID meta-data. Failures of the first two are only logged.
        try {
            subChannelId = SignatureUtils.getSignChannel(this);
            ShellLogger.debug(TAG, "signChannelId: " + subChannelId);
        } catch (Exception e) {
            ShellLogger.error(TAG, "getSignatureInfo: " + e.getLocalizedMessage());
        }

        try {
            // The channel SDK's channel, where it finds one, takes the place of the sign channel.
            String humeChannel = HumeSDK.getChannel(this);
            if (!TextUtils.isEmpty(humeChannel)) subChannelId = humeChannel;
            ShellLogger.debug(TAG, "signChannelId: " + subChannelId);
        } catch (Exception e) {
            ShellLogger.error(TAG, "getHumeSDKChannel: " + e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(subChannelId)) {
            subChannelId = ShellUtils.getMetaData(this, "SS_CHANNEL_ID");
        }
        if (TextUtils.isEmpty(subChannelId)) {
            throw new IllegalArgumentException("meta-data \"SS_CHANNEL_ID\" not configure");
        }
        ShellUtils.savePref(this, "subChannelId", subChannelId);

        requestInit();

        receiver = new WxCodeReceiver();
        // Register the receiver with the local broadcast manager
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // The action must match the one used by whatever code sends the WeChat auth code, or the
        // page never gets callBack.
        IntentFilter filter = new IntentFilter("com.valvobex.wz.wechat.code");
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * toWebAct starts its web activities with request code 107, and only their result 1071 reloads
     * the init URL in this WebView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 107 && resultCode == 1071) {
            webView.loadUrl(pendingUrl);
        }
    }

    /**
     * Goes back in the WebView unless the current page is about:blank or a tab page. In those
     * cases, or with no history, it asks whether to exit. Before going back, it hands bridgeFor
     * the URL of the previous history entry.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            WebBackForwardList backForward = webView.copyBackForwardList();
            String currentUrl = backForward.getCurrentItem().getUrl();
            ShellLogger.debug(TAG, currentUrl);
            boolean isTab = Objects.equals(currentUrl, "about:blank");
            if (!isTab) {
                for (String tab : TAB_PATHS) {
                    if (currentUrl.contains(tab)) {
                        isTab = true;
                        break;
                    }
                }
            }
            if (!isTab) {
                // canGoBack was true, so getCurrentIndex() - 1 is at least 0 and names a real
                // entry.
                bridgeFor(backForward.getItemAtIndex(backForward.getCurrentIndex() - 1).getUrl());
                webView.goBack();
                return;
            }
        }
        new MessageDialog(this,
                SdkHelper.getResourceString(this, "exit_txt"),
                SdkHelper.getResourceString(this, "exit_yes_txt"),
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Killing the process after finish drops static state such as ShellUtils.session
                // and LoginManager.wxApi, so the next launch starts fresh.
                finish();
                Process.killProcess(Process.myPid());
            }
        }, SdkHelper.getResourceString(this, "exit_no_txt"), null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is still null when onCreate threw for a missing game or channel id before
        // creating it.
        if (receiver != null) {
            // Unregister the receiver from the local broadcast manager
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * The WebView is paused before super.onPause and the plugin after it. Both are null-checked
     * because neither may exist yet.
     */
    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
        AdtPlugin plugin = EventReporter.eventListener;
        if (plugin != null) {
            plugin.onActivityPause(this);
        }
    }

    /**
     * Mirrors onPause: WebView first, then super, then the plugin, each only when present.
     */
    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        AdtPlugin plugin = EventReporter.eventListener;
        if (plugin != null) {
            plugin.onActivityResume(this);
        }
    }

    /**
     * Permission results, including request 108 from onCreate, go only to the plugin when one is
     * loaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AdtPlugin plugin = EventReporter.eventListener;
        if (plugin != null) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /* js接口 */
    public class JsInterface {
        /**
         * requestInit passes MainActivity.this, so this field and mainActivity refer to the same
         * object.
         */
        public Activity activity;
        public final MainActivity mainActivity = MainActivity.this;

        public JsInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * Bridge methods are called on a WebView background thread, so work that touches the
         * WebView is posted to the UI thread.
         */
        @JavascriptInterface
        public void wxLogin() {
            ShellLogger.debug(TAG, "js call \"wxLogin\" method");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a registered wxApi or an installed WeChat, the page gets
                    // callBack('') at once. Otherwise an auth request is sent, and any code later
                    // arrives through WxCodeReceiver.
                    boolean hasRequest = false;
                    if (LoginManager.wxApi != null && LoginManager.wxApi.isWXAppInstalled()) {
                        hasRequest = true;
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "ss_wz_app";
                        LoginManager.wxApi.sendReq(req);
                    }
                    if (!hasRequest) {
                        webView.loadUrl("javascript:callBack('')");
                    }
                }
            });
        }

        /**
         * Shows a chooser for viewing the URL on the UI thread.
         */
        @JavascriptInterface
        public void openBrowser(String url) {
            ShellLogger.debug(TAG, "js call \"openBrowser\" method, params: " + url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // When no app can handle the URL, nothing is started and the page is not told.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(Intent.createChooser(intent, "\u8bf7\u9009\u62e9\u6d4f\u89c8\u5668"));
                    }
                }
            });
        }

        /**
         * Uses the same rule as the deviceId in requestInit: the IMEI, else the stored OAID, else
         * an empty string. The value is returned straight to JavaScript on the bridge thread.
         */
        @JavascriptInterface
        public String getAndroidDeviceId() {
            ShellLogger.debug(TAG, "js call \"getAndroidDeviceId\" method");
            String deviceId = "";
            String imei = ShellUtils.getImei(activity, false);
            if (!TextUtils.isEmpty(imei)) {
                deviceId = imei;
            } else {
                deviceId = ShellUtils.getPref(activity, "oaid", deviceId);
            }
            return deviceId;
        }

        /**
         * land == 1 opens WebActivity2 and any other value opens WebActivity. Both are started
         * from this activity with request code 107, so onActivityResult here sees their result.
         */
        @JavascriptInterface
        public void toWebAct(String url, int land) {
            ShellLogger.debug(TAG, "js call \"toWebAct\" method, params: " + url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, WebActivity.class);
                    if (land == 1) {
                        intent = new Intent(activity, WebActivity2.class);
                    }
                    intent.putExtra("url", url);
                    activity.startActivityForResult(intent, 107);
                }
            });
        }

        /**
         * Passes this bridge to LoginRunnable, which reads the activity from it once it runs on
         * the UI thread.
         */
        @JavascriptInterface
        public void loginByOneKey() {
            ShellLogger.debug(TAG, "js call \"loginByOneKey\" method");
            activity.runOnUiThread(new LoginRunnable(this));
        }

        /**
         * Expects a URL-encoded JSON object: %7B%22a%22%3A1%7D decodes to {"a":1} before dispatch.
         * URLDecoder also turns '+' into a space. Decode or parse errors are logged and the event
         * is dropped.
         */
        @JavascriptInterface
        public void trackEvent(String jsonEvent) {
            ShellLogger.debug(TAG, "js call \"trackEvent\" method, params: " + jsonEvent);
            try {
                JSONObject data = new JSONObject(URLDecoder.decode(jsonEvent, "UTF-8"));
                EventReporter.dispatch(data);
            } catch (Exception e) {
                ShellLogger.error(TAG, "trackEvent exception: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Receives the WeChat code broadcast registered in onCreate and passes the code extra to the
     * page's callBack function.
     */
    public class WxCodeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (webView != null) {
                // Escaping keeps a quote or backslash in the code from ending the JavaScript
                // string. A missing extra arrives as the text "null".
                String codeCall = "javascript:callBack('" + escapeJsString(intent.getStringExtra("code")) + "')";
                webView.loadUrl(codeCall);
            }
        }
    }

}
