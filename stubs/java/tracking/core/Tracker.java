package tracking.core;

import android.content.Context;
import android.util.Log;

import tracking.event.Event;

/**
 * Stand-in for the ad platform's tracking SDK: writes each tracked event with its fields to the
 * log and sends nothing.
 */
public class Tracker {
    public boolean initialized;
    public Context context;
    public String appId;
    public String appName;
    public String channelId;
    public String packageName;

    public void start() {
        Log.i(Logger.logTag, "start appId=" + appId + " appName=" + appName + " channelId=" + channelId + " package=" + packageName);
    }

    public void track(Event event) {
        Log.i(Logger.logTag, "track " + event);
    }

    public enum Holder {
        INSTANCE;

        public final Tracker tracker = new Tracker();
    }
}
