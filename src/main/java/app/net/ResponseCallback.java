/*
 * Caller hooks for HttpTask results: onSuccess gets the reply's data object, and onFailure gets a
 * code and a message.
 */
package app.net;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseCallback {
    public abstract void onSuccess(JSONObject data) throws JSONException;

    public abstract void onFailure(int code, String msg);
}
