/*
 * Forwards game lifecycle callbacks from the plugin interface to a shared Tracker as named events.
 * onActive sets up the Tracker once per process from manifest meta-data and the saved sub-channel
 * id. It then registers an OAID listener, reports activation and sets isActivated. The pause and
 * resume hooks do nothing until that flag is set. Registration, role events, purchases and
 * per-page durations each become one Event passed to the same tracker.
 */
package com.valvobex.wz.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import tracking.core.GameDurationStore;
import tracking.core.Logger;
import tracking.core.Tracker;
import tracking.event.Event;

import device.oaid.OaidListener;
import app.sdk.plugin.AdtPlugin;
import app.net.ShellLogger;
import app.net.ShellUtils;
import app.device.SdkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KSAdTracking implements AdtPlugin {
    public static final String TAG = KSAdTracking.class.getSimpleName();

    /**
     * Set only at the end of onActive; it gates onActivityPause and onActivityResume.
     */
    private boolean isActivated;

    @Override
    public void onActive(JSONObject params) {
        // The id and name come from manifest meta-data keys, and the channel comes from
        // preferences with "0" as the default.
        String appId = ShellUtils.getMetaData(ShellUtils.getApplication(), "ADT_PARAM_ID");
        String appName = ShellUtils.getMetaData(ShellUtils.getApplication(), "ADT_PARAM_NAME");
        String channelId = ShellUtils.getPref(ShellUtils.getApplication(), "subChannelId", "0");
        Context context = ShellUtils.currentActivity();
        boolean debugEnabled = ShellLogger.enabled;

        // 初始化SDK（只执行一次）
        Tracker.Holder holder = Tracker.Holder.INSTANCE;
        Tracker tracker = holder.tracker;
        // Locking the tracker and checking initialized lets only the first call set it up, even
        // under concurrent calls. Later calls keep the first call's values.
        synchronized (tracker) {
            if (!tracker.initialized) {
                tracker.initialized = true;
                // The application context is stored instead of the activity.
                Context appContext = tracker.context = context.getApplicationContext();
                tracker.appId = appId;
                tracker.appName = appName;
                tracker.channelId = channelId;
                tracker.packageName = appContext.getPackageName();
                Logger.logTag = "KS_LOG_1.0.9";
                Logger.debugEnabled = debugEnabled;
                Logger.traceEnabled = false;
                Logger.init(tracker.context);
                tracker.start();
            }
        }

        // 注册Oaid监听
        Context oaidContext = ShellUtils.currentActivity();
        OaidListener oaidListener = new OaidListener() {};
        if (oaidContext != null) {
            Context applicationContext = oaidContext.getApplicationContext();
            Logger.oaidListener = oaidListener;
            // If an OAID is already held, the listener is notified at once; otherwise a request is
            // made with the application context.
            if (!TextUtils.isEmpty(Logger.oaid)) {
                Logger.notifyOaidListener();
            } else {
                Logger.requestOaid(applicationContext);
            }
        } else {
            Logger.warn("TurboAgent", "registerOAIDListener context or oaidListener is null");
        }

        // 激活上报
        holder.tracker.track(new Event("EVENT_ACTIVE"));
        SdkHelper.recordPageStart(ShellUtils.currentActivity());

        // Flag
        isActivated = true;

        ShellLogger.debug(TAG, "SDK init");
    }

    @Override
    public void onRegister(JSONObject params) {
        // 注册上报
        Event eventRegister = new Event("EVENT_REGISTER");
        // The params are not read; each call reports one registration.
        Tracker.Holder.INSTANCE.tracker.track(eventRegister);
    }

    @Override
    public void onLogin(JSONObject params) {
    }

    @Override
    public void onCustomEvent(JSONObject params) throws JSONException {
        // The key is "evenType", and getInt throws JSONException if it is missing. Value 5 reports
        // a role creation with roleName, value 6 reports a level-up with roleLevel, and any other
        // value reports nothing.
        int eventType = params.getInt("evenType");
        switch (eventType) {
            case 5:
                String roleName = params.getString("roleName");

                // SDK 游戏创角上报
                Event eventCreate = new Event("EVENT_GAME_CREATE_ROLE");
                eventCreate.roleName = roleName;
                Tracker.Holder.INSTANCE.tracker.track(eventCreate);
                break;

            case 6:
                int roleLevel = params.getInt("roleLevel");

                // SDK 游戏升级上报
                Event eventUpgrade = new Event("EVENT_GAME_UPGRADE_ROLE");
                eventUpgrade.roleLevel = roleLevel;
                Tracker.Holder.INSTANCE.tracker.track(eventUpgrade);
                break;
        }
    }

    @Override
    public void onPurchase(JSONObject params) throws JSONException {
        // productPrice is read as an int and divided by 100.0, so 648 is reported as 6.48.
        double amount = params.getInt("productPrice") / 100.0;
        Event eventPay = new Event("EVENT_PAY");
        eventPay.price = amount;
        Tracker.Holder.INSTANCE.tracker.track(eventPay);
    }

    @Override
    public void onActivityPause(Activity activity) {
        // Nothing is reported before activation. The elapsed time is the current time minus the
        // stored resume time: a page resumed at 10000 ms and paused at 12500 gives 2500, which is
        // ignored, while a pause at 15000 gives 5000, which is reported.
        if (isActivated) {
            // 上报当前页面的游戏时长（不足3秒的忽略）
            if (activity == null) {
                Logger.warn("GameDurationHelper", "activity is null");
            } else {
                String pageName = activity.getClass().getName();
                if (TextUtils.isEmpty(pageName)) {
                    Logger.warn("GameDurationHelper", "pageName is empty:" + pageName);
                } else {
                    // Resume times are looked up by the activity's fully qualified class name;
                    // with no entry, nothing is reported.
                    Long lastTime = GameDurationStore.resumeTimes.get(pageName);
                    if (lastTime == null) {
                        Logger.debug("GameDurationHelper", "lastTime is null in pageName:" + pageName);
                    } else {
                        long duration = System.currentTimeMillis() - lastTime;
                        if (duration < 3000L) {
                            Logger.debug("GameDurationHelper", "ignore this time while duration is less than 3s");
                        } else {
                            Event eventDuration = new Event("EVENT_GAME_REPORT_DURATION");
                            eventDuration.duration = duration;
                            Tracker.Holder.INSTANCE.tracker.track(eventDuration);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (isActivated) {
            // Records the resumed page only after activation.
            SdkHelper.recordPageStart(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
