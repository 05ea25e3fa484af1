/*
 * Routes tracking events given as JSON to one static AdtPlugin listener, chosen by their numeric
 * evenType: 1 goes to onActive, 2 to onRegister, 3 to onLogin, 4 to onPurchase, and any other
 * value to onCustomEvent. Events are logged even when no listener is set, and are then dropped.
 */
package app.onekey;

import app.net.ShellLogger;
import app.sdk.plugin.AdtPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    public static final String TAG = EventReporter.class.getSimpleName();

    public static AdtPlugin eventListener;

    public static void dispatch(JSONObject object) throws JSONException {
        ShellLogger.debug(TAG, "trackEvent: " + object.toString());
        if (eventListener == null) {
            return;
        }
        // getInt throws JSONException when evenType is missing or not numeric, so the caller must
        // handle it.
        int evenType = object.getInt("evenType");
        switch (evenType) {
            case 1:
                eventListener.onActive(object);
                break;
            case 2:
                eventListener.onRegister(object);
                break;
            case 3:
                eventListener.onLogin(object);
                break;
            case 4:
                eventListener.onPurchase(object);
                break;
            default:
                eventListener.onCustomEvent(object);
                break;
        }
    }
}
