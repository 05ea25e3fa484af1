package app.net;

import android.content.Context;

/**
 * Saves a fetched OAID under "oaid" in "shell_app", where the init request and the page read it.
 */
public class ContextOaidCallback {
    public final Context context;

    public ContextOaidCallback(Context context) {
        this.context = context;
    }

    public void onOaidResult(String oaid) {
        ShellLogger.debug(ShellUtils.TAG, "oaid: " + oaid);
        ShellUtils.savePref(context, "oaid", oaid == null ? "" : oaid);
    }
}
